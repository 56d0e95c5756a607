/*
 * Lets mailbox code report how an action on the mailbox went, as a text message shown on the
 * screen.
 */
package ru.pelraro.ui.fragments.mailbox;

/** A screen that tells the user how an action on the mailbox went. */
public interface MailboxActionListener {

    void showMessage(String message);
}
