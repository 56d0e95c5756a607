/*
 * Describes, read-only, everything TornadoSendCommand puts into a letter's form and needs for its
 * uploads and progress reports.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.data.cmd.attach.AttachProgress;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandCallback3;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/** What a letter sent by the new API carries. */
public interface TornadoSendParams {

    /**
     * The name is lowercased for the "priority" field, so NORMAL is sent as "normal".
     */
    enum Priority {
        NORMAL
    }

    MailboxContext getMailboxContext();

    String getTo();

    String getCc();

    String getBcc();

    String getFrom();

    String getSubject();

    String getBodyText();

    /** The HTML body: the one with the block quote's place where there is a block quote. */
    String getBodyHtml();

    Priority getPriority();

    /**
     * In milliseconds; the send form divides it by 1000, so 0 is sent as "0".
     */
    long getSendDate();

    /** The quoted letter as JSON ({"message_id"}), whose body the server puts in the HTML body's place for it. */
    String getBlockQuote();

    boolean isHasInlineAttaches();

    AttachmentsEditor getAttachmentsEditor();

    /**
     * May be null, in which case progress is not reported.
     */
    CommandCallback3<AttachProgress> getProgressListener();

    /** The ids of the draft, the answered, forwarded or redirected letter: null where it is none of them. */
    String getDraft();

    String getReply();

    String getForward();

    /**
     * TornadoSendCommand does not put this field into the send form.
     */
    String getRedirect();
}
