/*
 * No-op BottomToolbarCallbacks returned by the factory when the bottom app bar feature is off:
 * attach, clear and setItemId accept their arguments and do nothing.
 */
package ru.pelraro.ui.fragments.view.toolbar.bottom;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import ru.pelraro.ui.NavDrawerResolver;

public class EmptyBottomToolbar implements BottomToolbarCallbacks {
    @Override
    public void attach(@NonNull View mParentView, @NonNull Activity activity, @NonNull NavDrawerResolver drawerResolver) {
    }

    @Override
    public void clear() {
    }
    @Override
    public void setItemId(long id) {
    }
}
