/*
 * Applies typeface and all-caps requests to the toolbar's title view. It finds that view by
 * briefly setting a marker title and looking for the text view that shows it.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarTextStyler;

/** The app's toolbar; the style's presenters style its title through it. */
public class CustomToolbar extends Toolbar implements ToolbarTextStyler {

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view of the title, made when the toolbar has none yet (the toolbar makes it only for a
     * title that is not empty, and keeps it, with its style, while the title is empty).
     */
    public TextView getTitleView() {
        CharSequence title = getTitle();
        // A single space is not empty, so the title view exists and holds this marker text, which
        // tells it apart from other text views.
        setTitle(" ");
        TextView view = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // If several children show the marker, the last one found is kept; the result is null
            // when none does.
            if (child instanceof TextView && " ".equals(((TextView) child).getText().toString())) {
                view = (TextView) child;
            }
        }
        // Puts the caller's title back exactly as it was.
        setTitle(title);
        return view;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        getTitleView().setTypeface(typeface);
    }

    @Override
    public void setAllCaps(boolean isAllCaps) {
        getTitleView().setAllCaps(isAllCaps);
    }
}
