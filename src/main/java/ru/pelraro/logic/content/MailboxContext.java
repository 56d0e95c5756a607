package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * The mailbox a piece of work is done for: its account's profile.
 */
public interface MailboxContext {

    MailboxProfile getProfile();
}
