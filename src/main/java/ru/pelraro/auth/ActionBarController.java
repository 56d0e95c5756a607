/*
 * Screens call these to hide and restore the hosting activity's action bar.
 */
package ru.pelraro.auth;

/** An activity whose action bar its screens hide and show again. */
public interface ActionBarController {

    void hideActionBar();

    void showActionBar();
}
