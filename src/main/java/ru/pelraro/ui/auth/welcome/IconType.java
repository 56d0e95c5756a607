/*
 * Each constant carries a drawable id and a backing flag through getters; the single constant sets
 * the flag, so its icon gets the container's backing.
 */
package ru.pelraro.ui.auth.welcome;

import android.support.annotation.DrawableRes;

import com.my.mail.R;

/** The icon the welcome screen shows, and whether it sits on the container's solid backing. */
public enum IconType {
    MAIL(R.drawable.ic_logo_mailru, true);

    @DrawableRes
    private final int resId;
    private final boolean needContainerIconBg;

    IconType(@DrawableRes int resId, boolean needContainerIconBg) {
        this.resId = resId;
        this.needContainerIconBg = needContainerIconBg;
    }

    @DrawableRes
    public int getResId() {
        return resId;
    }

    public boolean isNeedContainerIconBg() {
        return needContainerIconBg;
    }
}
