/*
 * Converts a NewMailPush into a MailMessage. The snippet length from MessageTextLimits is passed
 * to the parent as its accountId, so the snippet is cut to that length and the subject to half of
 * it. Priority is always NORMAL, unread is always true, and the recipient is an empty string.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import java.util.Date;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.util.MessageTextLimits;
import ru.pelraro.util.push.NewMailPush;

public class NewMailPushParser extends MailMessageParser<NewMailPush> {

    public NewMailPushParser(Context context) {
        super(MessageTextLimits.from(context).getSnippetLength());
    }

    public MailMessage toMailMessage(NewMailPush push) {
        MailMessage mailMessage = new MailMessage();
        mailMessage.setId(push.getMessageId());
        // Must follow setId, because the metadata string embeds getId().
        addParserMetaData(mailMessage);
        mailMessage.setFolderId(push.getFolderId());

        mailMessage.setAccountName(push.getProfileId());
        // The push timestamp is used directly as epoch milliseconds for the Date.
        mailMessage.setDate(new Date(push.getTimestamp()));

        mailMessage.setFrom(push.getSender());
        mailMessage.setTo("");

        mailMessage.setSubject(truncateSubject(push.getSubject()));
        mailMessage.setSnippet(truncateSnippet(push.getSnippet()));

        mailMessage.setPriority(MailPriority.NORMAL);
        mailMessage.setHasAttaches(push.hasAttachments());
        mailMessage.setUnread(true);
        mailMessage.setMailThreadId(push.getThreadId());
        mailMessage.setTransactionCategory(push.getMailCategory());

        return mailMessage;
    }

    private static void addParserMetaData(MailMessage mailMessage) {
        // Example: a message with ID "42" gets metadata ending in "server_id = 42".
        mailMessage.setMetaData("{from PushMessageParser},server_id = " + mailMessage.getId());
    }
}
