/*
 * Takes text settings for a toolbar's title; applyFont in BaseToolbarPresenter passes it the
 * loaded typeface.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.graphics.Typeface;

public interface ToolbarTextStyler {

    void setTypeface(Typeface typeface);

    void setPadding(int start, int top, int end, int bottom);

    void setAllCaps(boolean isAllCaps);
}
