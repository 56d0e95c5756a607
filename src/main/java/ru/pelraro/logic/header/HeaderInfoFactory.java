/*
 * Turns the letters and threads of the lists into headers for the screens that open them, and
 * makes changed copies of a header. The from-methods build a new header on every call.
 * withThreadId always copies, while withSearch copies only in search mode, so its caller may get
 * back the very instance it passed.
 */
package ru.pelraro.logic.header;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxSearch;

/** Makes the headers of the items of the lists. */
public final class HeaderInfoFactory {

    private HeaderInfoFactory() {
    }

    public static HeaderInfo fromMessage(MailMessage message) {
        // The messages count is not set here, so it stays 1 and the header never counts as several
        // letters.
        return new HeaderInfo().setAccountName(message.getAccountName()).setFolderId(message.getFolderId())
                .setMailMessageId(message.getId()).setThreadId(message.getMailThreadId()).setSubject(message.getSubject())
                .setFrom(message.getFrom()).setTime(message.getDate()).setNew(message.isUnread()).setFlagged(message.isFlagged());
    }

    /** A thread opens at its last letter. */
    public static HeaderInfo fromThread(MailThreadRepresentation representation) {
        // The account name is null when the representation has no thread. The last letter's id and
        // date stand for the thread, and the thread counts as new if any letter is unread: 2
        // unread out of 5 gives new, with a count of 5. Flagged is left false.
        return new HeaderInfo().setAccountName(representation.getMailThread() == null ? null : representation.getMailThread().getAccountName())
                .setFolderId(representation.getFolderId()).setMailMessageId(representation.getLastMessageId())
                .setThreadId(representation.getMailThreadId()).setSubject(representation.getSubject())
                .setFrom(representation.getFrom()).setTime(representation.getLast())
                .setNew(representation.getUnreadCount() > 0).setMessagesCount(representation.getMessagesCount());
    }

    public static HeaderInfo fromCommonMessage(MailMessage message) {
        return fromMessage(message);
    }

    public static HeaderInfo fromCommonThread(MailThreadRepresentation representation) {
        return fromThread(representation);
    }

    public static HeaderInfo withThreadId(HeaderInfo headerInfo, String threadId) {
        return new HeaderInfo(headerInfo).setThreadId(threadId);
    }

    /** In search mode the header keeps the search it was found by. */
    public static HeaderInfo withSearch(HeaderInfo headerInfo, MailboxSearch search, boolean searchMode) {
        // search is read only in search mode, so it may be null when searchMode is false. In that
        // case the header comes back as the same object, unchanged.
        return searchMode ? new HeaderInfo(headerInfo).setSearchText(search.getSearchText()) : headerInfo;
    }
}
