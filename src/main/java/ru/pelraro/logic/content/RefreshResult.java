/*
 * Has only SUCCESS and ERROR, with no partial outcome.
 */
package ru.pelraro.logic.content;

/** How bringing a mail list from the server ended. */
public enum RefreshResult {
    SUCCESS,
    ERROR
}
