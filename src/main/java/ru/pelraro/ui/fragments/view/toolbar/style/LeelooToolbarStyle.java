/*
 * Leeloo-design ToolbarStyle backed by the Context passed in. Colours resolve through
 * ContextCompat.getColor and sizes through getDimensionPixelSize, while the remaining getters
 * return fixed dark-themed drawable, layout and menu ids. Several getters named for colours or
 * margins return pixel sizes or drawable ids, and the Leeloo managers apply these as heights,
 * paddings, margins and backgrounds. Nothing is cached, so each call resolves its resource again.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.MailboxScreen;
import ru.pelraro.utils.VersionUtils;

public class LeelooToolbarStyle implements ToolbarStyle {

    /**
     * Every resource lookup goes through this context, which the style holds for its whole
     * lifetime.
     */
    private final Context context;

    public LeelooToolbarStyle(Context context) {
        this.context = context;
    }

    @ColorInt
    @Override
    public int getAccentColor() {
        return ContextCompat.getColor(context, R.color.leeloo_action_bar_color);
    }

    @ColorInt
    @Override
    public int getPrimaryColor() {
        // Picks the marshmallow colour variant when VersionUtils.isMarshmallowOrLater() is true
        // and the other one otherwise. The managers pass the result to setStatusBarColor.
        return ContextCompat.getColor(context, !VersionUtils.isMarshmallowOrLater() ? R.color.leeloo_status_bar_color : R.color.leeloo_status_bar_color_marshmallow);
    }

    @ColorInt
    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(context, R.color.leeloo_action_bar_text);
    }

    /**
     * Pixel size of leeloo_toolbar_min_height, which both Leeloo managers set as the toolbar's
     * layout height in attach.
     */
    @Override
    public int getTitleMarginStart() {
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_toolbar_min_height);
    }

    @Override
    public int getTitleMarginEnd() {
        // Sum of two pixel sizes: with 48 and 40 pixels, for instance, it returns 88.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_toolbar_min_height) + context.getResources().getDimensionPixelSize(R.dimen.search_container_height);
    }

    @Override
    public int getContentInsetStart() {
        // LeelooSupportToolbarManager.setCustomView uses this as the custom view's left margin.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_toolbar_divider_margin_left);
    }

    @Override
    public int getContentInsetEnd() {
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_max_toolbar_custom_view_width);
    }

    @Override
    public int getElevation() {
        // Both Leeloo managers' release apply this as the toolbar's top padding.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_design_toolbar_padding_top);
    }

    @Override
    public int getVisibility() {
        // View.GONE, whereas the light style returns 0 here.
        return View.GONE;
    }

    @Override
    public int getTextColor() {
        // A pixel size that both Leeloo managers set as the custom view's right margin.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_thread_toolbar_menu_views_margin_right);
    }

    @Override
    public int getSubtitleColor() {
        // Pixel size that LeelooSupportToolbarManager.bindCustomView uses as the bottom divider's
        // height.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_toolbar_tabs_divider_height);
    }

    @Override
    public int getDividerColor() {
        // Also a pixel size rather than a colour.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_navigation_button_minimum_width);
    }

    @Nullable
    @Override
    public Drawable getFolderIcon(MailboxScreen folder) {
        return null;
    }

    @Override
    public int getScrollFlags() {
        // 0, whereas the light style returns 8.
        return 0;
    }


    @Override
    public int getPaddingTop() {
        return 0;
    }


    /**
     * Returns a new DarkToolbarIcons on each call.
     */
    @Override
    public ToolbarIcons getSecondaryStyle() {
        return new DarkToolbarIcons();
    }

    @DrawableRes
    @Override
    public int getBackIcon() {
        return R.drawable.ic_dark_action_send;
    }

    @DrawableRes
    @Override
    public int getCloseIcon() {
        return R.drawable.ic_dark_action_send_later;
    }


    @DrawableRes
    @Override
    public int getNavigationIcon() {
        return R.drawable.ic_dark_action_cancel;
    }


    @DrawableRes
    @Override
    public int getSearchIcon() {
        // The dark back drawable, the same id getPhotoNavigationIcon returns.
        return R.drawable.ic_dark_action_back;
    }


    @DrawableRes
    @Override
    public int getMenuIcon() {
        // LeelooSupportToolbarManager.attach sets this drawable as the toolbar's overflow icon.
        return R.drawable.ic_dark_action_overflow;
    }


    @DrawableRes
    @Override
    public int getOverflowIcon() {
        return R.drawable.ic_dark_action_search;
    }


    @DrawableRes
    @Override
    public int getLogoIcon() {
        return R.drawable.ic_dark_write_action_attach;
    }


    @DrawableRes
    @Override
    public int getAvatarIcon() {
        return R.drawable.ic_dark_action_share;
    }


    @LayoutRes
    @Override
    public int getLayout() {
        return R.layout.leeloo_search_auto_complete_view;
    }



    @DrawableRes
    @Override
    public int getBackground() {
        return R.drawable.dark_spinner_bg;
    }


    @LayoutRes
    @Override
    public int getCustomLayout() {
        return R.layout.leeloo_toolbar_spinner_custom_view;
    }


    @LayoutRes
    @Override
    public int getSearchLayout() {
        return R.layout.leeloo_toolbar_accounts_spinner_view;
    }


    @LayoutRes
    @Override
    public int getSelectionLayout() {
        return R.layout.leeloo_account_spinner_dropdown;
    }


    @LayoutRes
    @Override
    public int getFileBrowserSpinnerLayout() {
        return R.layout.leeloo_file_browser_spinner_view;
    }


    @LayoutRes
    @Override
    public int getFolderLayout() {
        return R.layout.leeloo_file_browser_spinner_header_item;
    }


    @MenuRes
    @Override
    public int getMainMenu() {
        return R.menu.leeloo_mails_edit_mode;
    }

    @MenuRes
    @Override
    public int getSelectMenu() {
        return R.menu.leeloo_threads_edit_mode;
    }

    @MenuRes
    @Override
    public int getSearchMenu() {
        return R.menu.leeloo_mails_search;
    }


    @MenuRes
    @Override
    public int getEditMenu() {
        return R.menu.leeloo_mailview_actions;
    }

    @MenuRes
    @Override
    public int getFolderMenu() {
        return R.menu.leeloo_newmail;
    }

    @MenuRes
    @Override
    public int getMassOperationsMenu() {
        return R.menu.leeloo_folders;
    }

    @MenuRes
    @Override
    public int getMessageMenu() {
        return R.menu.leeloo_filters;
    }

    @MenuRes
    @Override
    public int getAttachMenu() {
        return R.menu.leeloo_filter_view;
    }


    @MenuRes
    @Override
    public int getSpamMenu() {
        return R.menu.leeloo_filter_new;
    }



    @MenuRes
    @Override
    public int getMoveMenu() {
        return R.menu.leeloo_filter_edit;
    }


    @MenuRes
    @Override
    public int getArchiveMenu() {
        return R.menu.leeloo_attachments_gallery_image;
    }


    @MenuRes
    @Override
    public int getTrashMenu() {
        return R.menu.leeloo_attachments_gallery_unknow;
    }


    @MenuRes
    @Override
    public int getSortMenu() {
        // Same menu id as getFileBrowserMenu.
        return R.menu.leeloo_file_browser;
    }


    @MenuRes
    @Override
    public int getFilterMenu() {
        return R.menu.leeloo_bonus_screen;
    }


    @MenuRes
    @Override
    public int getMoreMenu() {
        return R.menu.leeloo_fines_photo_menu;
    }


    @DrawableRes
    @Override
    public int getHeight() {
        // A drawable id, which LeelooSupportToolbarManager.bindCustomView loads as the bottom
        // divider's background.
        return R.drawable.search_shadow_line;
    }

    @MenuRes
    @Override
    public int getFileBrowserMenu() {
        return R.menu.leeloo_file_browser;
    }

    @MenuRes
    @Override
    public int getGalleryMenu() {
        return R.menu.leeloo_gallery;
    }

    @DrawableRes
    @Override
    public int getPhotoNavigationIcon() {
        return R.drawable.ic_dark_action_back;
    }
}
