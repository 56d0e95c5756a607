/*
 * Gives access to the toolbar presenter of whatever screen holds it.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

public interface ToolbarHost {
    BaseToolbarPresenter getToolbarPresenter();
}
