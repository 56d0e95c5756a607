/*
 * One callback: true when the toolbar became visible, false when it was hidden.
 */
package ru.pelraro.ui;

/** Told when a screen's toolbar is shown or hidden. */
public interface ToolbarVisibilityListener {

    void onToolbarVisibilityChanged(boolean visible);
}
