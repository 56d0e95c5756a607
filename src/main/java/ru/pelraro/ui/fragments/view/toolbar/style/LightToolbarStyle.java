/*
 * Light-design ToolbarStyle backed by the Context given at construction. Colour getters resolve
 * through ContextCompat.getColor and size getters through getDimensionPixelSize on every call,
 * with nothing cached. The resource-id getters return raw R ids for callers to inflate or load.
 * Several getters return plain 0 where the Leeloo style returns a pixel size, and the secondary
 * action icons come from LightToolbarIcons.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.MailboxScreen;

public class LightToolbarStyle implements ToolbarStyle {

    /**
     * Every resource lookup goes through this context, which is held for the style's lifetime.
     */
    private final Context context;

    public LightToolbarStyle(Context context) {
        this.context = context;
    }

    @ColorInt
    @Override
    public int getAccentColor() {
        return  ContextCompat.getColor(context, R.color.action_bar_bg);
    }

    @ColorInt
    @Override
    public int getPrimaryColor() {
        return  ContextCompat.getColor(context, R.color.action_bar_bg_dark);
    }

    @ColorInt
    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(context, R.color.actionbar_text);
    }

    @Override
    public int getTitleMarginStart() {
        // Same pixel size as getTitleMarginEnd, whereas the Leeloo style adds the search container
        // height to its getTitleMarginEnd.
        return  context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    public int getTitleMarginEnd() {
        return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    public int getContentInsetStart() {
        // The inset, elevation and text-colour getters here return 0, while the Leeloo style
        // returns pixel sizes, which its managers apply as margins and padding.
        return 0;
    }

    @Override
    public int getContentInsetEnd() {
        return 0;
    }

    @Override
    public int getElevation() {
        return 0;
    }

    @Override
    public int getVisibility() {
        // 0 is the value of View.VISIBLE, while the Leeloo style returns View.GONE.
        return 0;
    }

    @Override
    public int getTextColor() {
        return 0;
    }

    @Override
    public int getSubtitleColor() {
        // A pixel size from the divider_primary dimension, not a colour.
        return context.getResources().getDimensionPixelSize(R.dimen.divider_primary);
    }

    @Override
    public int getDividerColor() {
        return context.getResources().getDimensionPixelSize(R.dimen.burger_minimum_width);
    }

    @Override
    public Drawable getFolderIcon(MailboxScreen folder) {
        // Delegates to the folder, which must be non-null because it is dereferenced. The Leeloo
        // style returns null instead.
        return folder.getFolderIcon();
    }

    @Override
    public int getScrollFlags() {
        // A fixed value of 8, where the Leeloo style returns 0.
        return 8;
    }


    @Override
    public int getPaddingTop() {
       // Pixel size of action_bar_title_left_margin, where the Leeloo style returns 0.
       return context.getResources().getDimensionPixelSize(R.dimen.action_bar_title_left_margin);
    }



    @Override
    public ToolbarIcons getSecondaryStyle() {
        // Returns a new LightToolbarIcons on each call.
        return new LightToolbarIcons();
    }

    @DrawableRes
    @Override
    public int getBackIcon() {
        return R.drawable.ic_action_send;
    }

    @DrawableRes
    @Override
    public int getCloseIcon() {
        return R.drawable.ic_action_send_later;
    }


    @DrawableRes
    @Override
    public int getNavigationIcon() {
        return R.drawable.ic_action_cancel;
    }


    @DrawableRes
    @Override
    public int getSearchIcon() {
        // The up-arrow drawable, where the Leeloo style returns its dark back drawable here.
        return R.drawable.ic_action_up_normal;
    }


    @DrawableRes
    @Override
    public int getMenuIcon() {
        return R.drawable.ic_action_overflow;
    }


    @DrawableRes
    @Override
    public int getOverflowIcon() {
        return R.drawable.ic_action_search;
    }


    @DrawableRes
    @Override
    public int getLogoIcon() {
        return R.drawable.ic_action_attach;
    }


    @DrawableRes
    @Override
    public int getAvatarIcon() {
        return R.drawable.ic_action_share;
    }


    @LayoutRes
    @Override
    public int getLayout() {
        return R.layout.search_auto_complete_view;
    }



    @DrawableRes
    @Override
    public int getBackground() {
        // A drawable id, which for this style is an arrow image rather than the spinner background
        // the Leeloo style returns.
        return R.drawable.ic_arrow_down_contrast;
    }


    @LayoutRes
    @Override
    public int getCustomLayout() {
        return R.layout.toolbar_spinner_custom_view;
    }


    @LayoutRes
    @Override
    public int getSearchLayout() {
        return R.layout.toolbar_accounts_spinner_view;
    }


    @LayoutRes
    @Override
    public int getSelectionLayout() {
        return R.layout.account_spinner_dropdown;
    }


    @LayoutRes
    @Override
    public int getFileBrowserSpinnerLayout() {
        return R.layout.file_browser_spinner_view;
    }


    @LayoutRes
    @Override
    public int getFolderLayout() {
        return R.layout.file_browser_spinner_header_item;
    }


    @MenuRes
    @Override
    public int getMainMenu() {
        return R.menu.mails_edit_mode;
    }

    @MenuRes
    @Override
    public int getSelectMenu() {
        return R.menu.threads_edit_mode;
    }

    @MenuRes
    @Override
    public int getSearchMenu() {
        return R.menu.mails_search;
    }


    @MenuRes
    @Override
    public int getEditMenu() {
        return R.menu.mailview_actions;
    }

    @MenuRes
    @Override
    public int getFolderMenu() {
        return R.menu.newmail;
    }

    @MenuRes
    @Override
    public int getMassOperationsMenu() {
        return R.menu.folders;
    }

    @MenuRes
    @Override
    public int getMessageMenu() {
        return R.menu.filters;
    }

    @MenuRes
    @Override
    public int getAttachMenu() {
        return R.menu.filter_view;
    }


    @MenuRes
    @Override
    public int getSpamMenu() {
        return R.menu.filter_new;
    }



    @MenuRes
    @Override
    public int getMoveMenu() {
        return R.menu.filter_edit;
    }


    @MenuRes
    @Override
    public int getArchiveMenu() {
        return R.menu.attachments_gallery_image;
    }


    @MenuRes
    @Override
    public int getTrashMenu() {
        return R.menu.attachments_gallery_unknow;
    }


    @MenuRes
    @Override
    public int getSortMenu() {
        // Same menu id as getFileBrowserMenu.
        return R.menu.file_browser;
    }


    @MenuRes
    @Override
    public int getFilterMenu() {
        return R.menu.bonus_screen;
    }


    @MenuRes
    @Override
    public int getMoreMenu() {
        return R.menu.fines_photo_menu;
    }


    @ColorRes
    @Override
    public int getHeight() {
        // A colour resource id, whereas the Leeloo style returns a drawable id from this same
        // getter.
        return R.color.divider_primary;
    }

    @MenuRes
    @Override
    public int getFileBrowserMenu() {
        return R.menu.file_browser;
    }

    @MenuRes
    @Override
    public int getGalleryMenu() {
        return R.menu.gallery;
    }

    @DrawableRes
    @Override
    public int getPhotoNavigationIcon() {
        // The same dark back drawable the Leeloo style returns for photo navigation.
        return R.drawable.ic_dark_action_back;
    }
}
