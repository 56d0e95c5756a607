/*
 * Wraps the exception of a failed load, unchanged, for whoever shows the failure.
 */
package ru.pelraro.logic.content;

/** Why a mail list could not be loaded. */
public class ContentErrorInfo {

    private final Exception error;

    public ContentErrorInfo(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
