package ru.pelraro.ui.fragments.view.toolbar.style;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toolbar;

import ru.pelraro.utils.StatusBarUtils;

/**
 * Builds a presenter, attaches it and returns it, so callers never receive an unattached one.
 */
public class ToolbarManager {

    public BaseToolbarPresenter createToolbar(@NonNull Activity activity, @NonNull ToolbarTextStyler textStyler) {
        // Passes no view, so no visibility is applied.
        return createToolbar(activity, textStyler, null);
    }

    public BaseToolbarPresenter createToolbar(@NonNull Activity activity, @NonNull Toolbar toolbar) {
        // A fresh style is built on each call from the application context, so the factory holds
        // no Activity.
        Context applicationContext = activity.getApplicationContext();
        ToolbarStyleFactory styleFactory = new ToolbarStyleFactory(applicationContext);
        ToolbarStyle style = styleFactory.createStyle();
        // With the feature off this still yields BaseToolbarManager and the toolbar argument is
        // unused.
        BaseToolbarPresenter presenter = new ToolbarPresenterFactory(applicationContext).createPresenter(activity, style, toolbar);
        presenter.attach();
        return presenter;
    }

    public BaseToolbarPresenter createToolbar(@NonNull Activity activity,
                                              @NonNull ToolbarTextStyler textStyler,
                                              final @Nullable View view) {
        Context applicationContext = activity.getApplicationContext();
        ToolbarStyleFactory styleFactory = new ToolbarStyleFactory(applicationContext);
        ToolbarStyle style = styleFactory.createStyle();
        BaseToolbarPresenter presenter = new ToolbarPresenterFactory(applicationContext).createPresenter(activity, style, textStyler);
        presenter.attach();
        // Visibility is applied only after attach, and only when a view was given.
        if (view != null) {
            view.setVisibility(style.getVisibility());
        }
        return presenter;
    }

    public void setStatusBarColor(@NonNull Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        ToolbarStyleFactory styleFactory = new ToolbarStyleFactory(applicationContext);
        ToolbarStyle style = styleFactory.createStyle();
        // Uses the primary color, not getStatusBarColor.
        StatusBarUtils.setStatusBarColor(activity, style.getPrimaryColor());
    }
}
