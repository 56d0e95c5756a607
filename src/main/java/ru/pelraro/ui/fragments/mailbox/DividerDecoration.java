/*
 * VERTICAL is the list's orientation: rows are stacked top to bottom, with a horizontal line
 * between them.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.support.v7.widget.DividerItemDecoration;

/** A line between the rows of a mail list. */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Activity activity) {
        super(activity, VERTICAL);
    }
}
