/*
 * Exposes the host's CustomToolbar through a single getter.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import ru.pelraro.ui.CustomToolbar;

public interface ToolbarHolder {
    CustomToolbar getToolbar();
}
