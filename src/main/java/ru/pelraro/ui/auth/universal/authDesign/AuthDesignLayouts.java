/*
 * Supplies layout resources for each part of an auth design screen (title, content, footer, button
 * and error) and shows or hides its progress.
 */
package ru.pelraro.ui.auth.universal.authDesign;

import android.support.annotation.LayoutRes;

public interface AuthDesignLayouts {

    @LayoutRes
    int getTitleLayout();

    @LayoutRes
    int getContentLayout();

    @LayoutRes
    int getFooterLayout();

    @LayoutRes
    int getButtonLayout();

    @LayoutRes
    int getErrorLayout();

    void showProgress();

    void hideProgress();
}
