/*
 * Adds nothing to RelativeLayout beyond the two constructors, one for code and one for inflation
 * with attributes.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The main screen's content: the list, and the letter opened over it. */
public class RelativeLayoutPosition extends RelativeLayout {

    public RelativeLayoutPosition(Context context) {
        super(context);
    }

    public RelativeLayoutPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
