package ru.pelraro.util;

import android.content.Context;

/** Sizes that depend on the device's screen. */
public class ScreenInfo {

    private static final int AVATAR_SIZE_DP = 40;

    private final float density;

    private ScreenInfo(float density) {
        this.density = density;
    }

    public static ScreenInfo from(Context context) {
        return new ScreenInfo(context.getResources().getDisplayMetrics().density);
    }

    /** The side of a correspondent's avatar in the lists, in pixels. */
    public int getAvatarSize() {
        return Math.round(AVATAR_SIZE_DP * density);
    }
}
