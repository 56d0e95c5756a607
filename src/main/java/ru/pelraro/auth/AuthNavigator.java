/*
 * Fragments of the sign-in flow call this to move past the welcome screen.
 */
package ru.pelraro.auth;

/** An activity of the sign-in flow that can move on to the login form. */
public interface AuthNavigator {

    void showAuthorization();
}
