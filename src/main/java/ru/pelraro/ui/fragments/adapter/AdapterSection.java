/*
 * Holds the display state of one drawer section: expanded, highlighted, hidden, and the header's
 * visibility, which starts as View.GONE. The setters only store the value and call no notify
 * method, so whoever changes a flag must notify the adapter for the list to redraw.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * A section of the drawer's list that can be expanded; the first expanded one is highlighted and
 * shows its header.
 */
public abstract class AdapterSection extends BaseAdapter {

    private boolean expanded;
    private boolean highlighted;
    private int headerVisibility = View.GONE;
    private boolean hidden;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSectionHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** A hidden section shows no rows. */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getHeaderVisibility() {
        return headerVisibility;
    }

    public void setHeaderVisibility(int headerVisibility) {
        this.headerVisibility = headerVisibility;
    }
}
