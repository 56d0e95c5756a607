/*
 * A checked exception carrying only a message; AccessController catches it, logs it and reports it
 * as a denial.
 */
package ru.pelraro.logic.content;

/**
 * Thrown when data is asked for that the mailbox may not give now: no account, or a folder whose
 * password was not entered.
 */
public class AccessibilityException extends Exception {

    private static final long serialVersionUID = 1L;

    public AccessibilityException(String message) {
        super(message);
    }
}
