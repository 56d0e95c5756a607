/*
 * Lets screens open and close the activity's navigation and account drawers, and report that a
 * tutorial is shown.
 */
package ru.pelraro.ui;

/** The activity that holds the folders and accounts drawers. */
public interface NavDrawerResolver {

    void openNavigationDrawer();

    void closeNavigationDrawer();

    void showAccountDrawer();

    void closeAccountDrawer();

    /** A tutorial now covers the screen. */
    void onTutorialShown();
}
