/*
 * Contract for supplying drawable resource ids for six mail action icons, implemented by a dark
 * set and a light set in this package.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.support.annotation.DrawableRes;

public interface ToolbarIcons {

    @DrawableRes
    int readIcon();

    @DrawableRes
    int archiveIcon();

    @DrawableRes
    int deleteIcon();

    @DrawableRes
    int moveIcon();

    @DrawableRes
    int spamIcon();

    @DrawableRes
    int flagIcon();

}
