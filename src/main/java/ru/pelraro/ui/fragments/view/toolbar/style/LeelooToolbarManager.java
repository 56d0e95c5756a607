/*
 * Leeloo-design presenter for a platform android.widget.Toolbar, held through a weak reference.
 * attach sets the toolbar's height, title and background colours, the status bar colour and a
 * title text appearance. release adds top padding, and onCustomViewAttached sets a right margin.
 * The other hooks do nothing, and getLayoutId reports -1.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "LeelooToolbarManager", logLevel = Level.V)
public class LeelooToolbarManager extends BaseToolbarPresenter {

    public LeelooToolbarManager(@NonNull Activity activity, ToolbarStyle style, Toolbar toolbar) {
        super(activity, style);
        toolbarRef = new WeakReference<>(toolbar);
    }

    private static final Log log = Log.getLog(LeelooToolbarManager.class);
    private final WeakReference<Toolbar> toolbarRef;

    /**
     * Needs both the activity and a still-referenced toolbar. If either is null, it logs a warning
     * and leaves the toolbar unstyled.
     */
    @Override
    public void attach() {
        Activity activity = getActivity();
        if (activity == null) {
            log.w("Activity is null Object");
            return;
        }
        Toolbar toolbar = toolbarRef.get();
        if (toolbar == null) {
            log.w("Toolbar is null Object");
            return;
        }
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = style.getTitleMarginStart();
        toolbar.setLayoutParams(layoutParams);
        toolbar.setTitleTextColor(style.getStatusBarColor());
        toolbar.setBackgroundColor(style.getAccentColor());
        setStatusBarColor(activity, style.getPrimaryColor());
        // The title look comes from the R.style.ToolbarFontTextAppearance text appearance rather
        // than from a font applied through a text styler.
        setTitleAppearance(activity, toolbar, R.style.ToolbarFontTextAppearance);
    }

    @Override
    public void release() {
        Toolbar toolbar = toolbarRef.get();
        if (toolbar == null) {
            log.w("Toolbar  is null Object");
            return;
        }
        // Top padding equals the style's getElevation pixel size, and left, right and bottom are
        // reset to 0.
        toolbar.setPadding(0, style.getElevation(), 0, 0);
    }

    @Override
    public void onCustomViewAttached(@Nullable View customView) {
        if (customView != null) {
            // This casts to the platform android.widget.Toolbar.LayoutParams, so the custom view
            // must sit inside a platform Toolbar.
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) customView.getLayoutParams();
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    style.getTextColor(),
                    layoutParams.bottomMargin);
            customView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setViewState(@NonNull View view, int withSearchWidth) {

    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public void setCustomView(View view) {
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        //nothing
    }

    @Override
    public void bindCustomView(View customView) {

    }

}
