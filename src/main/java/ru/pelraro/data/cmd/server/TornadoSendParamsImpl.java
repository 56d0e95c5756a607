/*
 * Holds a letter's send fields as plain mutable state. The mailbox context is fixed at
 * construction; every other field starts as null, false or 0 until its setter runs, except
 * priority, which starts as NORMAL. Two HTML fields feed one getter, so a quoted body, once set,
 * wins over the plain one. Nothing is synchronized. TornadoSendCommand reads the attachments
 * editor once when it is constructed and the remaining fields when it builds the letter request.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.data.cmd.attach.AttachProgress;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandCallback3;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/** A letter to send by the new API, for the account of its mailbox context. */
public class TornadoSendParamsImpl implements TornadoSendEditableParams {

    private final MailboxContext mailboxContext;
    private String to;
    private String cc;
    private String bcc;
    private String from;
    private String subject;
    private String bodyText;
    /**
     * The HTML body without a quote; getBodyHtml falls back to it.
     */
    private String originalBodyHtml;
    /**
     * Null until a strategy sets it; once set, getBodyHtml returns it instead of originalBodyHtml.
     */
    private String bodyHtmlWithQuote;
    /**
     * Starts at NORMAL, so a letter whose priority was never set still has a name to send.
     */
    private Priority priority = Priority.NORMAL;
    /**
     * In milliseconds, and 0 when never set.
     */
    private long sendDate;
    private String blockQuote;
    private boolean hasInlineAttaches;
    /**
     * Null means the letter has no files.
     */
    private AttachmentsEditor attachmentsEditor;
    private CommandCallback3<AttachProgress> progressListener;
    private String draft;
    private String reply;
    private String forward;
    private String redirect;

    public TornadoSendParamsImpl(MailboxContext mailboxContext) {
        this.mailboxContext = mailboxContext;
    }

    @Override
    public MailboxContext getMailboxContext() { return mailboxContext; }

    @Override
    public String getTo() { return to; }

    public void setTo(String to) { this.to = to; }

    @Override
    public String getCc() { return cc; }

    public void setCc(String cc) { this.cc = cc; }

    @Override
    public String getBcc() { return bcc; }

    public void setBcc(String bcc) { this.bcc = bcc; }

    @Override
    public String getFrom() { return from; }

    public void setFrom(String from) { this.from = from; }

    @Override
    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    @Override
    public String getBodyText() { return bodyText; }

    public void setBodyText(String bodyText) { this.bodyText = bodyText; }

    public void setOriginalBodyHtml(String originalBodyHtml) { this.originalBodyHtml = originalBodyHtml; }

    @Override
    public void setBodyHtmlWithQuote(String bodyHtmlWithQuote) { this.bodyHtmlWithQuote = bodyHtmlWithQuote; }

    /**
     * The quoted body wins whenever it is non-null, even when empty. With an original of
     * "<p>Hi</p>" and a quoted body of "<p>Hi</p><blockquote/>", the quoted one is returned.
     */
    @Override
    public String getBodyHtml() { return bodyHtmlWithQuote != null ? bodyHtmlWithQuote : originalBodyHtml; }

    @Override
    public Priority getPriority() { return priority; }

    public void setPriority(Priority priority) { this.priority = priority; }

    @Override
    public long getSendDate() { return sendDate; }

    public void setSendDate(long sendDate) { this.sendDate = sendDate; }

    @Override
    public String getBlockQuote() { return blockQuote; }

    @Override
    public void setBlockQuote(String blockQuote) { this.blockQuote = blockQuote; }

    @Override
    public boolean isHasInlineAttaches() { return hasInlineAttaches; }

    public void setHasInlineAttaches(boolean hasInlineAttaches) { this.hasInlineAttaches = hasInlineAttaches; }

    @Override
    public AttachmentsEditor getAttachmentsEditor() { return attachmentsEditor; }

    /**
     * TornadoSendCommand reads the attachments once when it is built, so a later call does not
     * change a command that already exists.
     */
    public void setAttachmentsEditor(AttachmentsEditor attachmentsEditor) { this.attachmentsEditor = attachmentsEditor; }

    @Override
    public CommandCallback3<AttachProgress> getProgressListener() { return progressListener; }

    /**
     * May stay null, in which case no progress is reported.
     */
    @Override
    public void setProgressListener(CommandCallback3<AttachProgress> progressListener) { this.progressListener = progressListener; }

    @Override
    public String getDraft() { return draft; }

    @Override
    public void setDraft(String draft) { this.draft = draft; }

    @Override
    public String getReply() { return reply; }

    @Override
    public void setReply(String reply) { this.reply = reply; }

    @Override
    public String getForward() { return forward; }

    @Override
    public void setForward(String forward) { this.forward = forward; }

    @Override
    public String getRedirect() { return redirect; }

    /**
     * Only stored and returned; the send form built by TornadoSendCommand does not read it.
     */
    @Override
    public void setRedirect(String redirect) { this.redirect = redirect; }
}
