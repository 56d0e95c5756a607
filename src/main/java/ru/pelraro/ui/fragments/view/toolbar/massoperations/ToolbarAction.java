/*
 * Pairs a UI role with the string resource of its label. The package-private constructor limits
 * creation to this package, as in the controller's static table.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import android.support.annotation.StringRes;

import ru.pelraro.ui.fragments.mailbox.UiRole;

public class ToolbarAction {
    private final UiRole role;
    private final @StringRes int titleRes;

    ToolbarAction(UiRole role, @StringRes int titleRes) {
        this.role = role;
        this.titleRes = titleRes;
    }

    public UiRole getRole() {
        return role;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
