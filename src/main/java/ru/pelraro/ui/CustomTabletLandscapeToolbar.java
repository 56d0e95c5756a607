/*
 * Lets the screen hide or show the toolbar's whole action menu, which it finds among the toolbar's
 * children.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.util.AttributeSet;
import android.view.View;

/** The main screen's toolbar, whose actions hide while a letter is open beside the list. */
public class CustomTabletLandscapeToolbar extends CustomRelayoutViewToolbar {

    public CustomTabletLandscapeToolbar(Context context) {
        super(context);
    }

    public CustomTabletLandscapeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionsVisible(boolean visible) {
        View menuView = getMenuView();
        // Nothing happens when the toolbar holds no menu view.
        if (menuView != null) {
            // GONE frees the menu's room for the other children.
            menuView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public ActionMenuView getMenuView() {
        // The first ActionMenuView child wins; null when there is none.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView) {
                return (ActionMenuView) getChildAt(i);
            }
        }
        return null;
    }
}
