package ru.pelraro.uikit.toolbar;

import android.view.View;

import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;

/** Makes the manager of a screen's toolbar layout over the screen's content. */
public final class ToolbarManagerFactory {

    private ToolbarManagerFactory() {
    }

    public static ToolbarManager create(View container, View toolbarLayout, boolean hasTabs) {
        return new ToolbarManager(container, toolbarLayout, hasTabs);
    }
}
