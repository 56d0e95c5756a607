package ru.pelraro.ui.drawer;

import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;

/**
 * Lets callers observe the navigation drawer and hand it back presses without holding the layout.
 */
public interface DrawerController {

    void addDrawerListener(DrawerLayout.DrawerListener listener);

    void removeDrawerListener(DrawerLayout.DrawerListener listener);

    /** True when back closed the drawer. */
    boolean onBackPressed();

    void resetFolders();
}
