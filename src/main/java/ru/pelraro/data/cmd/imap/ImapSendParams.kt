/*
 * Immutable bundle of recipients, subject, bodies, attachments editor and optional progress
 * listener that each IMAP send or save-draft command receives.
 */
package ru.pelraro.data.cmd.imap

import ru.pelraro.logic.cmd.attachments.AttachmentsProgress
import ru.pelraro.mailbox.cmd.CommandCallback3
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor

data class ImapSendParams(
    val from: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val subject: String?,
    val attachmentsEditor: AttachmentsEditor,
    val bodyHtml: String?,
    val bodyPlain: String?,
    val sendingModeMessageId: String?,
    val progressListener: CommandCallback3<AttachmentsProgress>?
)
