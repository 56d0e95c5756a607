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

    /** The view of the title, made when the toolbar has none yet. */
    public TextView getTitleView() {
        if (getTitle() == null) {
            setTitle("");
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && getTitle().equals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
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
