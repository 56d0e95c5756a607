/*
 * A login step shows an error message here and clears it again.
 */
package ru.pelraro.auth;

/** Where a step of the login form shows its error. */
public interface AuthAction {

    void showError(String message);

    void hideError();
}
