/*
 * Base for segues that turn a URL into a NavigationTarget2, or into null when the segue does not
 * apply. It keeps only the application context, so a segue never holds an activity.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.navigation.NavigationTarget2;

/** One way of following a link: it tells where the link leads, or null when it doesn't apply. */
public abstract class BaseSegue {

    private final Context context;

    protected BaseSegue(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    protected Context getContext() {
        return context;
    }

    @Nullable
    public abstract NavigationTarget2 createSegue(@NonNull String url);
}
