package ru.pelraro.ui.drawer;

import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;

/**
 * Lets callers observe and close the navigation drawer without holding the layout.
 */
public interface DrawerController {

    void addDrawerListener(DrawerLayout.DrawerListener listener);

    void removeDrawerListener(DrawerLayout.DrawerListener listener);

    boolean isDrawerOpen();

    void closeDrawer();
}
