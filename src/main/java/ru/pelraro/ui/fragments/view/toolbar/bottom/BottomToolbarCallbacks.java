/*
 * Contract for a bottom toolbar: attach it to a parent view, an activity and a drawer resolver,
 * clear it, and set the current item id.
 */
package ru.pelraro.ui.fragments.view.toolbar.bottom;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import ru.pelraro.ui.NavDrawerResolver;

public interface BottomToolbarCallbacks {
    void attach(@NonNull View mParentView, @NonNull Activity activity, @NonNull NavDrawerResolver drawerResolver);
    void clear();
    void setItemId(long id);
}
