/*
 * Supplies the light-themed drawables for the six ToolbarIcons actions, and
 * LightToolbarStyle.getSecondaryStyle returns a new instance of it on each call. Each method
 * returns a fixed R.drawable id for the caller to load.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.support.annotation.DrawableRes;

import com.my.mail.R;

public class LightToolbarIcons implements ToolbarIcons {

    @DrawableRes
    @Override
    public int readIcon() {
        return R.drawable.ic_action_read;
    }

    @DrawableRes
    @Override
    public int archiveIcon() {
        return R.drawable.ic_action_archive;
    }

    @DrawableRes
    @Override
    public int deleteIcon() {
        return R.drawable.ic_action_delete;
    }

    @DrawableRes
    @Override
    public int moveIcon() {
        return R.drawable.ic_action_move;
    }

    @DrawableRes
    @Override
    public int spamIcon() {
        return R.drawable.ic_action_spam;
    }

    @DrawableRes
    @Override
    public int flagIcon() {
        return R.drawable.ic_action_flag;
    }
}
