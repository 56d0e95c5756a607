/*
 * Typed error statuses that extend CommandStatus.ERROR, so they count as errors wherever ERROR is
 * checked, while callers can still tell them apart with instanceof.
 */
package ru.pelraro.serverapi;

import ru.pelraro.mailbox.cmd.CommandStatus;

/** Refusals of the mail server that callers tell apart. */
public final class MailCommandStatus {

    private MailCommandStatus() {
    }

    /** The date given is out of the range the server accepts. */
    public static class ERROR_DATE_RANGE<T> extends CommandStatus.ERROR<T> {
    }

    /** The letter asked about is not on the server. */
    public static class MESSAGE_NOT_EXIST<T> extends CommandStatus.ERROR<T> {
    }

    /** The password given for a folder is wrong. */
    public static class ERROR_FOLDER_PASSWORD<T> extends CommandStatus.ERROR<T> {
    }
}
