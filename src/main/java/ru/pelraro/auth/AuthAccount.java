/*
 * An immutable set of three colour resource ids, not colour values; they must be resolved through
 * the app's resources before drawing.
 */
package ru.pelraro.auth;

import android.support.annotation.ColorRes;

import ru.pelraro.resources.R;

/**
 * A mail provider's theme on the login screen: the colours of its top, middle and bottom
 * gradient.
 */
public class AuthAccount {

    /**
     * The default theme maps primary to the top, primary_dark to the middle and accent to the
     * bottom of the gradient.
     */
    public static final AuthAccount DEFAULT = new AuthAccount(R.color.mailru_theme_primary,
            R.color.mailru_theme_primary_dark, R.color.mailru_theme_accent);

    @ColorRes
    private final int topColor;
    @ColorRes
    private final int middleColor;
    @ColorRes
    private final int bottomColor;

    public AuthAccount(@ColorRes int topColor, @ColorRes int middleColor, @ColorRes int bottomColor) {
        this.topColor = topColor;
        this.middleColor = middleColor;
        this.bottomColor = bottomColor;
    }

    @ColorRes
    public int getTopColor() {
        return topColor;
    }

    @ColorRes
    public int getMiddleColor() {
        return middleColor;
    }

    @ColorRes
    public int getBottomColor() {
        return bottomColor;
    }
}
