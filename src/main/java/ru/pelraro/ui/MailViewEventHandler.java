/*
 * Receives a list's request to open a letter.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/** A screen that opens the letters its lists ask for. */
public interface MailViewEventHandler {

    void onGetMessageEvent(MailViewFragment.GetMessageEvent event);
}
