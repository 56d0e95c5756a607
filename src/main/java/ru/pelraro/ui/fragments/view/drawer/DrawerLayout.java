/*
 * Subclasses the support DrawerLayout with its three standard constructors. It adds two listener
 * interfaces that declare nothing of their own, so the support DrawerListener's callbacks are all
 * they have.
 */
package ru.pelraro.ui.fragments.view.drawer;

import android.content.Context;
import android.util.AttributeSet;

/** The drawer layout of the app's screens. */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Told when a drawer moves, opens, closes or changes its state. */
    public interface DrawerListener extends android.support.v4.widget.DrawerLayout.DrawerListener {
    }

    /** A listener that follows all of a drawer's states. */
    public interface DrawerStateListener extends DrawerListener {
    }
}
