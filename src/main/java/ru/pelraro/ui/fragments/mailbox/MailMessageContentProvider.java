/*
 * A single getter whose null means the letter's content has not come yet or there was none.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.data.entities.MailMessageContent;

/** The content of the letter a screen shows, once it has come. */
public interface MailMessageContentProvider {

    @Nullable
    MailMessageContent getMailMessageContent();
}
