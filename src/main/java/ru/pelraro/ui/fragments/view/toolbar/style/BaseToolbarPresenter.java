/*
 * Base for toolbar presenters that a factory creates and ToolbarManager attaches right away. It
 * keeps the style it was built with and holds the activity weakly, so getActivity may return null
 * once the activity is gone. Subclasses supply the layout, menus, custom view handling and
 * release. The shared helpers set the status bar color, load a font into a ToolbarTextStyler and
 * set the title's text appearance.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toolbar;

import java.lang.ref.WeakReference;

import ru.pelraro.uikit.utils.TypefaceUtils;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.utils.StatusBarUtils;

public abstract class BaseToolbarPresenter {

    final ToolbarStyle style;

    /**
     * The reference is weak so that the presenter does not keep the activity reachable by itself.
     */
    private final WeakReference<Activity> activityRef;

    public BaseToolbarPresenter(@NonNull Activity activity, ToolbarStyle style) {
        activityRef = new WeakReference<>(activity);
        this.style = style;
    }

    public abstract void attach();

    public abstract void setViewState(@NonNull View view, int visibility);

    public abstract void setCustomView(View view);

    public abstract int getLayoutId();

    public void setStatusBarColor(@NonNull Activity activity, @ColorInt int color) {
        StatusBarUtils.setStatusBarColor(activity, color);
    }
    public void applyFont(Context context, ToolbarTextStyler textStyler, Fonts font) {
        // The typeface is loaded from a path made of fonts/ and the file name that FontTextView
        // gives for the font.
        Typeface typeface = TypefaceUtils.getTypeface(context, "fonts/" + FontTextView.getFontFileName(font));
        textStyler.setTypeface(typeface);
    }

    public void setTitleAppearance(Context context, Toolbar toolbar, @StyleRes int textAppearanceResId) {
        toolbar.setTitleTextAppearance(context, textAppearanceResId);
    }

    public abstract void onCustomViewAttached(@Nullable View customView);

    @NonNull
    public ToolbarStyle getStyle() {
        return style;
    }

    public abstract void inflateMenu(Menu menu, MenuInflater menuInflater);

    public abstract void bindCustomView(View customView);

    public abstract void release();

    @Nullable
    protected Activity getActivity() {
        return activityRef.get();
    }
}
