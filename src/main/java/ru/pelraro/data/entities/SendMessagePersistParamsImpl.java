/*
 * Stores the parameters of one outgoing letter in send_message_persist_parameters, so a send can
 * be carried out from the saved row. The row holds who and what is sent, both bodies, the send
 * date, and a copy of the headers of the letter being replied to or forwarded. The account, type
 * and reason are fixed by the constructor and have no setters. The linked fields are set only
 * together, through setLinkedMessage. Attachments are AttachPersistInfo rows that point back at
 * this row and load with it, and createAttachmentsEditor gives an editor its own copy of them.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * A letter being sent, kept with its attached files until the server has it.
 */
@DatabaseTable(tableName = "send_message_persist_parameters")
public class SendMessagePersistParamsImpl implements SendMessageParams, Serializable {

    /**
     * Generated on insert; the AttachPersistInfo and RemovedAttachedFileIndex rows point at this
     * key.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long generatedId;

    @DatabaseField(columnName = "account")
    private String account;

    /**
     * ORMLite stores enums by name by default, so renaming a constant leaves rows that hold the
     * old name unreadable.
     */
    @DatabaseField(columnName = "send_message_type")
    private SendMessageType sendMessageType;

    @DatabaseField(columnName = "send_message_reason")
    private SendMessageReason sendMessageReason;

    @DatabaseField(columnName = "from_full")
    private String from;

    @DatabaseField(columnName = "to_full")
    private String to;

    @DatabaseField(columnName = "cc")
    private String cc;

    @DatabaseField(columnName = "bcc")
    private String bcc;

    @DatabaseField(columnName = "subject")
    private String subject;

    @DatabaseField(columnName = "body_html")
    private String messageBodyHtml;

    @DatabaseField(columnName = "body_plain")
    private String messageBodyPlain;

    @DatabaseField(columnName = "has_inline_attaches")
    private boolean hasInlineAttaches;

    @DatabaseField(columnName = "send_date")
    private long sendDate;

    @DatabaseField(columnName = "sending_mode_message_id")
    private String sendingModeMessageId;

    @DatabaseField(columnName = "html_body_factory")
    private String htmlBodyFactory;

    @DatabaseField(columnName = "linked_from_full")
    private String linkedFromFull;

    @DatabaseField(columnName = "linked_from")
    private String linkedFrom;

    @DatabaseField(columnName = "linked_to")
    private String linkedTo;

    @DatabaseField(columnName = "linked_cc")
    private String linkedCc;

    @DatabaseField(columnName = "linked_bcc")
    private String linkedBcc;

    @DatabaseField(columnName = "linked_subject")
    private String linkedSubject;

    @DatabaseField(columnName = "linked_date")
    private long linkedDate;

    @DatabaseField(columnName = "linked_attach_metadata")
    private String linkedAttachMetadata;

    /**
     * Eager, so these rows are read together with this one. The initial ArrayList only matters for
     * objects that were never read from the table.
     */
    @ForeignCollectionField(eager = true)
    private Collection<AttachPersistInfo> attachments = new ArrayList<>();

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads from the table.
     */
    public SendMessagePersistParamsImpl() {
    }

    public SendMessagePersistParamsImpl(String account, SendMessageType sendMessageType, SendMessageReason sendMessageReason) {
        this.account = account;
        this.sendMessageType = sendMessageType;
        this.sendMessageReason = sendMessageReason;
    }

    @Override
    public String getLogin() { return account; }

    @Override
    public SendMessageType getSendMessageType() { return sendMessageType; }

    @Override
    public SendMessageReason getSendMessageReason() { return sendMessageReason; }

    @Override
    public String getFrom() { return from; }

    public void setFrom(String from) { this.from = from; }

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
    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    @Override
    public String getMessageBodyHtml() { return messageBodyHtml; }

    public void setMessageBodyHtml(String messageBodyHtml) { this.messageBodyHtml = messageBodyHtml; }

    @Override
    public String getMessageBodyPlain() { return messageBodyPlain; }

    public void setMessageBodyPlain(String messageBodyPlain) { this.messageBodyPlain = messageBodyPlain; }

    @Override
    public boolean isHasInlineAttaches() { return hasInlineAttaches; }

    public void setHasInlineAttaches(boolean hasInlineAttaches) { this.hasInlineAttaches = hasInlineAttaches; }

    @Override
    public long getSendDate() { return sendDate; }

    public void setSendDate(long sendDate) { this.sendDate = sendDate; }

    @Override
    public String getSendingModeMessageId() { return sendingModeMessageId; }

    public void setSendingModeMessageId(String sendingModeMessageId) { this.sendingModeMessageId = sendingModeMessageId; }

    @Override
    public String getHtmlBodyFactory() { return htmlBodyFactory; }

    public void setHtmlBodyFactory(String htmlBodyFactory) { this.htmlBodyFactory = htmlBodyFactory; }

    @Override
    public String getLinkedFromFull() { return linkedFromFull; }

    @Override
    public String getLinkedFrom() { return linkedFrom; }

    @Override
    public String getLinkedTo() { return linkedTo; }

    @Override
    public String getLinkedCc() { return linkedCc; }

    @Override
    public String getLinkedBcc() { return linkedBcc; }

    @Override
    public String getLinkedSubject() { return linkedSubject; }

    @Override
    public long getLinkedDate() { return linkedDate; }

    @Override
    public String getLinkedAttachMetadata() { return linkedAttachMetadata; }

    /** The letter a reply or forward is made from, as its quote shows it. */
    public void setLinkedMessage(String fromFull, String from, String to, String cc, String bcc, String subject,
                                 long date, String attachMetadata) {
        // All eight fields are overwritten at once, so a second call replaces the whole quoted
        // letter, and passing nulls clears it.
        this.linkedFromFull = fromFull;
        this.linkedFrom = from;
        this.linkedTo = to;
        this.linkedCc = cc;
        this.linkedBcc = bcc;
        this.linkedSubject = subject;
        this.linkedDate = date;
        this.linkedAttachMetadata = attachMetadata;
    }

    public Collection<AttachPersistInfo> getAttachments() { return attachments; }

    @Override
    public AttachmentsEditor createAttachmentsEditor() {
        // Copies the attachments into a new list, so adding or removing items in the editor leaves
        // this collection as it was.
        return new AttachmentsEditor(new ArrayList<>(attachments));
    }
}
