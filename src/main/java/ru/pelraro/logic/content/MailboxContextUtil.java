/*
 * Static readers of a context's profile, called by MailboxAuth and MailboxContextHelper; a null
 * profile makes getLogin throw a NullPointerException.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.serverapi.ServerCredentials;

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

    /** What the account's requests are authorized with. */
    public static ServerCredentials getAuthData(MailboxContext mailboxContext) {
        // The same profile object that getProfile returns, typed as ServerCredentials.
        return mailboxContext.getProfile();
    }
}
