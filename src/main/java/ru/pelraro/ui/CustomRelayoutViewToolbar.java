/*
 * After each layout, passes every child except the action menu to the presenter, along with one
 * value the presenter supplies, so the presenter can set those views up. A highlight flag makes
 * the toolbar draw a dot over its children. The presenter is optional: until setToolbarPresenter
 * is called, layout is that of the plain toolbar.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.util.AttributeSet;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter;

/**
 * A toolbar whose presenter fits its custom view (the folder spinner) to the room the actions
 * leave, each time it lays out; a highlighted menu button gets a dot.
 */
public class CustomRelayoutViewToolbar extends CustomToolbar {

    private BaseToolbarPresenter toolbarPresenter;
    private boolean menuHighlighted;
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomRelayoutViewToolbar(Context context) {
        this(context, null);
    }

    public CustomRelayoutViewToolbar(Context context, AttributeSet attrs) {
        // Uses the toolbar style attribute as the default, so a toolbar declared in XML without a
        // style gets the theme's toolbar style.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CustomRelayoutViewToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        highlightPaint.setColor(ContextCompat.getColor(context, R.color.menu_highlight));
    }

    public void setToolbarPresenter(BaseToolbarPresenter toolbarPresenter) {
        this.toolbarPresenter = toolbarPresenter;
    }

    public void applyContentInsetEnd(int contentInsetEnd) {
        // Only the end inset changes; the start inset is kept.
        setContentInsetsRelative(getContentInsetStart(), contentInsetEnd);
    }

    public void setMenuHighlighted(boolean highlighted) {
        menuHighlighted = highlighted;
        // Redraws at once so the dot appears or disappears.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (toolbarPresenter != null) {
            // Fetched once per layout pass and given unchanged to every child.
            int width = toolbarPresenter.getLayoutId();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The action menu keeps the place the toolbar gave it.
                if (!(child instanceof ActionMenuView)) {
                    toolbarPresenter.setViewState(child, width);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the dot above them.
        super.dispatchDraw(canvas);
        if (menuHighlighted) {
            float radius = getResources().getDimension(R.dimen.menu_highlight_radius);
            canvas.drawCircle(getHeight() - radius * 2, radius * 2, radius, highlightPaint);
        }
    }
}
