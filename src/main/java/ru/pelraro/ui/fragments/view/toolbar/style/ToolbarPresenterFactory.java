/*
 * Chooses the presenter class by a feature flag. When the new toolbar feature is supported, a
 * Leeloo presenter is built around either a text styler or a platform Toolbar. Otherwise both
 * overloads return a BaseToolbarManager built from just the activity and the style.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toolbar;

import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class ToolbarPresenterFactory {
    private final Context context;

    public ToolbarPresenterFactory(Context context) {
        this.context = context;
    }

    public BaseToolbarPresenter createPresenter(@NonNull Activity activity, ToolbarStyle style, ToolbarTextStyler textStyler) {
        if (isNewToolbarEnabled()) {
            return new LeelooSupportToolbarManager(activity, style, textStyler);
        } else {
            return new BaseToolbarManager(activity, style);
        }
    }

    public BaseToolbarPresenter createPresenter(@NonNull Activity activity, ToolbarStyle style, Toolbar toolbar) {
        if (isNewToolbarEnabled()) {
            return new LeelooToolbarManager(activity, style, toolbar);
        } else {
            return new BaseToolbarManager(activity, style);
        }
    }

    /**
     * The flag is asked again through CommonDataManager on each createPresenter call, so the
     * choice follows the current feature state.
     */
    private boolean isNewToolbarEnabled() {
        return CommonDataManager.from(context).isFeatureSupported(ContentFeature.NEW_TOOLBAR, context);
    }
}
