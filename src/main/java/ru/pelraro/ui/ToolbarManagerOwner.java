/*
 * Exposes a screen's toolbar manager and its toolbar delegate.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;

/** A screen that shows and hides its toolbar through a manager. */
public interface ToolbarManagerOwner {

    ToolbarManager getToolbarManager();

    ToolbarManager.ToolbarDelegate getToolbarDelegate();
}
