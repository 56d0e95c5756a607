package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;

/** The account of a mailbox context, as requests need it. */
public final class MailboxContextUtil {

    private MailboxContextUtil() {
    }

    public static MailboxProfile getProfile(MailboxContext mailboxContext) {
        return mailboxContext.getProfile();
    }

    public static String getLogin(MailboxContext mailboxContext) {
        return mailboxContext.getProfile().getLogin();
    }
}
