/*
 * Exposes a letter to send through read-only getters: the addresses as single strings, both an
 * HTML and a plain body, the sending time and mode, and the linked letter's fields, which match
 * those of LinkedMessageParams. createAttachmentsEditor supplies the AttachmentsEditor for the
 * letter's attachments.
 */
package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * What a letter to send is made of; the send commands read it. A reply, forward, redirect or draft
 * names the letter it is made from by its sending-mode message id, and the linked-* fields describe
 * that letter for its quote.
 */
public interface SendMessageParams {

    String getLogin();

    SendMessageType getSendMessageType();

    SendMessageReason getSendMessageReason();

    String getFrom();

    String getTo();

    String getCc();

    String getBcc();

    String getSubject();

    String getMessageBodyHtml();

    String getMessageBodyPlain();

    boolean isHasInlineAttaches();

    /** When a scheduled letter goes, in milliseconds. */
    long getSendDate();

    String getSendingModeMessageId();

    /** The name of the HtmlBodyFactory that made the HTML body. */
    String getHtmlBodyFactory();

    String getLinkedFromFull();

    String getLinkedFrom();

    String getLinkedTo();

    String getLinkedCc();

    String getLinkedBcc();

    String getLinkedSubject();

    long getLinkedDate();

    /** The linked letter's attachments as JSON: [{"name": ...}]. */
    String getLinkedAttachMetadata();

    AttachmentsEditor createAttachmentsEditor();
}
