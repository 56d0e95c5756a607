/*
 * Styles an AppCompat toolbar for the Leeloo design when that toolbar is reached through a
 * ToolbarTextStyler. attach sizes and colours the toolbar and the status bar and sets the font and
 * the overflow icon. release adds top padding and turns off all-caps. The other hooks shrink the
 * spinner to a search width, indent custom views and restyle a divider, taking each size from the
 * ToolbarStyle given to the constructor. The toolbar is held weakly, so once it has been
 * collected, attach and release only log a warning.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "LeelooSupportToolbarManager", logLevel = Level.V)
public class LeelooSupportToolbarManager extends BaseToolbarPresenter {

    public LeelooSupportToolbarManager(@NonNull Activity activity, ToolbarStyle style, ToolbarTextStyler toolbar) {
        super(activity, style);
        toolbarRef = new WeakReference<>(toolbar);
    }

    private static final Log log = Log.getLog(LeelooSupportToolbarManager.class);
    /**
     * Weak so that this manager does not keep the toolbar alive. get() returns null after
     * collection, and both attach and release check for that before use.
     */
    private final WeakReference<ToolbarTextStyler> toolbarRef;

    @Override
    public void attach() {
        Activity activity = getActivity();
        if (activity == null) {
            log.w("Activity is null Object");
            return;
        }
        ToolbarTextStyler toolbarTextStyler = toolbarRef.get();
        if (toolbarTextStyler == null) {
            log.w("Toolbar with title is null Object");
            return;
        }
        // The styler instance is itself used as the Toolbar through CastUtils.cast, so one object
        // serves both roles.
        Toolbar toolbar = CastUtils.cast(toolbarTextStyler, Toolbar.class);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // The style's getTitleMarginStart pixel size becomes the toolbar height. It is written
        // back through setLayoutParams so that the view relays out with it.
        layoutParams.height = style.getTitleMarginStart();
        toolbar.setLayoutParams(layoutParams);
        // getStatusBarColor gives the title text colour and getAccentColor the background, while
        // the status bar itself takes getPrimaryColor.
        toolbar.setTitleTextColor(style.getStatusBarColor());
        toolbar.setBackgroundColor(style.getAccentColor());
        setStatusBarColor(activity, style.getPrimaryColor());
        applyFont(activity.getApplicationContext(), toolbarTextStyler, Fonts.ROBOTO_REGULAR_TTF);
        // The style's getMenuIcon becomes the overflow icon, loaded through AppCompatResources so
        // that vector drawables resolve on older platforms.
        toolbar.setOverflowIcon(AppCompatResources.getDrawable(activity, style.getMenuIcon()));
    }

    /**
     * Acts only when withSearchWidth is positive and the view is measured wider than it, and both
     * spinner children exist. It shrinks the spinner so that the spinner plus its icon end
     * withSearchWidth past the spinner's left edge. Example: spinner left 20, icon 24 wide,
     * withSearchWidth 300 gives right = 300 - 24 + 20 = 296. The spinner then spans 20 to 296 (276
     * wide) and the icon spans 296 to 320. Otherwise nothing changes.
     */
    @Override
    public void setViewState(@NonNull View selectedView, int withSearchWidth) {
        int selectedViewWidth = selectedView.getMeasuredWidth();
        if (withSearchWidth > 0 && selectedViewWidth > withSearchWidth) {
            View spinner = selectedView.findViewById(R.id.spinner);
            View spinnerIcon = selectedView.findViewById(R.id.spinner_icon);
            if (spinner != null && spinnerIcon != null) {
                int iconWidth = spinnerIcon.getMeasuredWidth();
                int right = withSearchWidth - iconWidth + spinner.getLeft();
                // measure and layout are called directly with EXACTLY specs, keeping the spinner's
                // top and bottom, so the new bounds apply at once.
                spinner.measure(View.MeasureSpec.makeMeasureSpec(right - spinner.getLeft(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(spinner.getBottom() - spinner.getTop(), View.MeasureSpec.EXACTLY));
                spinner.layout(spinner.getLeft(), spinner.getTop(), right, spinner.getBottom());

                int iconTop = spinnerIcon.getTop();
                // The width expression reduces to iconWidth. The icon keeps its size and vertical
                // bounds and only moves to start at right.
                spinnerIcon.measure(View.MeasureSpec.makeMeasureSpec(iconWidth + right - right, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(spinnerIcon.getBottom() - iconTop, View.MeasureSpec.EXACTLY));
                spinnerIcon.layout(right, iconTop, right + iconWidth, spinnerIcon.getBottom());
            }
        }
    }

    /**
     * Replaces only the left margin with the style's getContentInsetStart and keeps the other
     * three margins. The view's params must be LinearLayout.LayoutParams, or the cast throws
     * ClassCastException.
     */
    @Override
    public void setCustomView(View view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(getStyle().getContentInsetStart(),
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
        );
        view.setLayoutParams(layoutParams);
    }

    /**
     * Hides the tabs divider and restyles the bottom divider. Its height becomes the style's
     * getSubtitleColor pixel size and its background the drawable whose id getHeight returns. Both
     * ids must exist in the view, and the bottom divider must sit in a RelativeLayout. The
     * background step is skipped when the activity is gone.
     */
    @Override
    public void bindCustomView(View view) {
        view.findViewById(R.id.tabs_container_divider).setVisibility(View.GONE);
        View bottomLineView = view.findViewById(R.id.toolbar_layout_divider);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLineView.getLayoutParams();
        params.height = getStyle().getSubtitleColor();
        bottomLineView.setLayoutParams(params);
        final @DrawableRes
        int backgroundId = getStyle().getHeight();
        if (getActivity() != null) {
            bottomLineView.setBackground(ContextCompat.getDrawable(getActivity(), backgroundId));
        }
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        //nothing
    }

    /**
     * Sets the style's getElevation as top padding, zeroing the other three sides, and turns off
     * all-caps. The padding is applied once through the Toolbar view and again through the
     * styler's own setPadding.
     */
    @Override
    public void release() {
        ToolbarTextStyler toolbar = toolbarRef.get();
        if (toolbar == null) {
            log.w("Toolbar with title is null Object");
            return;
        }
        CastUtils.cast(toolbar, Toolbar.class).setPadding(0, style.getElevation(), 0, 0);
        toolbar.setAllCaps(false);
        toolbar.setPadding(0, style.getElevation(), 0, 0);
    }

    /**
     * Always -1, the same value BaseToolbarManager returns when it cannot find the search view.
     */
    @Override
    public int getLayoutId() {
        return -1;
    }

    /**
     * Sets the right margin of a non-null custom view to the style's getTextColor pixel size and
     * keeps the other margins. A null view is ignored. The params must be the AppCompat
     * Toolbar.LayoutParams imported here.
     */
    @Override
    public void onCustomViewAttached(@Nullable View customView) {
        if (customView != null) {
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) customView.getLayoutParams();
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    style.getTextColor(),
                    layoutParams.bottomMargin);
            customView.setLayoutParams(layoutParams);
        }
    }
}
