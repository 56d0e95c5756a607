/*
 * Describes a toolbar's look as plain values: colors, drawable, menu and layout resource ids,
 * sizes and insets, plus visibility and scroll flags. ToolbarManager gets it from
 * ToolbarStyleFactory and hands it to the presenter. It also uses getPrimaryColor for the status
 * bar and applies getVisibility to an optional view.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;

import ru.pelraro.ui.fragments.mailbox.MailboxScreen;

public interface ToolbarStyle {

    /**
     * These are color ints, as the annotations mark, not resource ids.
     */
    @ColorInt
    int getAccentColor();

    @ColorInt
    int getPrimaryColor();

    @ColorInt
    int getStatusBarColor();

    /**
     * These are drawable resource ids, while getFolderIcon instead returns a ready Drawable for a
     * mailbox screen.
     */
    @DrawableRes
    int getBackIcon();

    @DrawableRes
    int getCloseIcon();

    @DrawableRes
    int getNavigationIcon();

    @DrawableRes
    int getSearchIcon();

    @DrawableRes
    int getMenuIcon();

    @DrawableRes
    int getOverflowIcon();

    ToolbarIcons getSecondaryStyle();

    Drawable getFolderIcon(MailboxScreen screenFolder);

    @DrawableRes
    int getLogoIcon();

    @DrawableRes
    int getAvatarIcon();

    int getElevation();

    @DrawableRes
    int getBackground();

    int getTextColor();

    int getSubtitleColor();

    int getDividerColor();

    int getHeight();

    int getTitleMarginStart();

    int getTitleMarginEnd();

    int getContentInsetStart();

    int getContentInsetEnd();

    /**
     * These are menu resource ids for inflating the toolbar's menus.
     */
    @MenuRes
    int getMainMenu();

    @MenuRes
    int getSelectMenu();

    @MenuRes
    int getSearchMenu();

    @MenuRes
    int getEditMenu();

    @MenuRes
    int getFolderMenu();

    @MenuRes
    int getMassOperationsMenu();

    @MenuRes
    int getMessageMenu();

    @MenuRes
    int getAttachMenu();

    @MenuRes
    int getSpamMenu();

    @MenuRes
    int getMoveMenu();

    @MenuRes
    int getArchiveMenu();

    @MenuRes
    int getTrashMenu();

    @MenuRes
    int getSortMenu();

    @MenuRes
    int getFilterMenu();

    @MenuRes
    int getMoreMenu();

    @LayoutRes
    int getLayout();

    @LayoutRes
    int getFileBrowserSpinnerLayout();

    @LayoutRes
    int getSearchLayout();

    @LayoutRes
    int getSelectionLayout();

    @LayoutRes
    int getFolderLayout();

    @LayoutRes
    int getCustomLayout();

    /**
     * ToolbarManager passes this straight to View.setVisibility, so it has to be one of View's
     * visibility constants.
     */
    int getVisibility();

    int getScrollFlags();

    int getPaddingTop();

    @MenuRes
    int getFileBrowserMenu();

    @MenuRes
    int getGalleryMenu();

    @DrawableRes
    int getPhotoNavigationIcon();
}
