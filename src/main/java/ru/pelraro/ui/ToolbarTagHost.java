/*
 * A single setter for the toolbar's tag.
 */
package ru.pelraro.ui;

/** Marks its toolbar with the tag of the screen that fills it. */
public interface ToolbarTagHost {

    void setToolbarTag(String tag);
}
