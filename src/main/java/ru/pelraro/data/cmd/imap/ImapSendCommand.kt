/*
 * The abstract command holds one child, Deliver, which does all the work. Deliver builds the MIME
 * letter, waits the delay, checks for cancellation, and sends over SMTP unless the letter is a
 * draft. It then appends the letter to the IMAP Drafts or Sent folder and reports attachment
 * progress. The six subclasses only fix the draft and reply flags. The settings are read from the
 * account manager on every run.
 */
package ru.pelraro.data.cmd.imap

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import jakarta.mail.Flags
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.MessagingException
import jakarta.mail.Session
import jakarta.mail.Transport
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Properties
import ru.pelraro.data.cmd.attach.AttachProgress
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand

/**
 * Sends a letter of an IMAP account once the delay has passed: through the account's SMTP server,
 * then a copy into its Sent folder; or saves it into its Drafts folder. A reply names the answered
 * letter's Message-ID. The servers are settings of the account (user data imap_host, imap_port,
 * smtp_host, smtp_port), the password is the account's. The result: OK with the letter's
 * Message-ID, or ERROR with what the servers refused.
 */
abstract class ImapSendCommand(context: Context, mailboxContext: MailboxContext, delay: Long, params: ImapSendParams,
                               draft: Boolean, reply: Boolean) : MailboxCommand() {

    init {
        // The login is taken from the mailbox context once, when the command is built.
        addCommand(Deliver(context, MailboxContextUtil.getLogin(mailboxContext), delay, params, draft, reply))
    }

    private class Deliver(context: Context, private val login: String, private val delay: Long, params: ImapSendParams,
                          private val draft: Boolean, private val reply: Boolean)
        : BaseMailCommand<ImapSendParams, CommandStatus<*>>(params) {

        private val context = context.applicationContext

        override fun onExecute(selector: Command): CommandStatus<*> {
            val account = Account(login, "com.my.mail")
            val accounts = AccountManager.get(context)
            val password = accounts.getPassword(account)
            val settings = Properties()
            for (key in listOf("imap_host", "imap_port", "smtp_host", "smtp_port")) {
                // Each key becomes a JavaMail property by adding the prefix mail. and turning
                // underscores into dots: imap_port becomes mail.imap.port. Keys with no user data
                // are left unset.
                accounts.getUserData(account, key)?.let { settings["mail." + key.replace('_', '.')] = it }
            }
            // SMTP authentication is switched on so that Transport.send logs in with the given
            // user and password.
            settings["mail.smtp.auth"] = "true"
            val session = Session.getInstance(settings)
            return try {
                // The letter is built before the wait, so a bad address or a missing attachment
                // file fails at once with ERROR.
                val message = createMessage(session)
                Thread.sleep(delay)
                // A command cancelled during the wait returns NOT_EXECUTED before any server is
                // contacted.
                if (isCancelled) {
                    return CommandStatus.NOT_EXECUTED<Any>()
                }
                if (!draft) {
                    // Drafts skip SMTP; both sent letters and drafts then go to IMAP.
                    Transport.send(message, login, password)
                }
                // use closes the store even when connect or append throws.
                session.getStore("imap").use { store ->
                    store.connect(login, password)
                    val folder = store.getFolder(if (draft) "Drafts" else "Sent")
                    // A missing folder is created first, so the first send on a fresh account
                    // still keeps its copy.
                    if (!folder.exists()) {
                        folder.create(Folder.HOLDS_MESSAGES)
                    }
                    // The DRAFT flag is set or cleared before the append, so only a draft's stored
                    // copy carries it.
                    message.setFlag(Flags.Flag.DRAFT, draft)
                    folder.appendMessages(arrayOf(message))
                }
                // Progress is reported once, after success, as complete: files of 1000 and 500
                // bytes give AttachProgress(1500, 1500).
                val attachments = params.attachmentsEditor.attachments
                if (attachments.isNotEmpty()) {
                    val size = attachments.sumOf { File(it.path).length() }
                    params.progressListener?.onProgress(AttachProgress(size, size))
                }
                // messageID is the Message-ID header that saveChanges filled in while the letter
                // was built.
                CommandStatus.OK(message.messageID)
            } catch (e: MessagingException) {
                CommandStatus.ERROR(e)
            } catch (e: IOException) {
                CommandStatus.ERROR(e)
            }
        }

        private fun createMessage(session: Session) = MimeMessage(session).apply {
            setFrom(InternetAddress(params.from ?: login))
            // orEmpty lets a null field parse to an empty address list.
            setRecipients(Message.RecipientType.TO, InternetAddress.parse(params.to.orEmpty()))
            setRecipients(Message.RecipientType.CC, InternetAddress.parse(params.cc.orEmpty()))
            setRecipients(Message.RecipientType.BCC, InternetAddress.parse(params.bcc.orEmpty()))
            setSubject(params.subject, "UTF-8")
            sentDate = Date()
            val answered = params.sendingModeMessageId
            // Both threading headers name only the answered letter; a reply without that id goes
            // out without them.
            if (reply && !answered.isNullOrEmpty()) {
                setHeader("In-Reply-To", answered)
                setHeader("References", answered)
            }
            val body = MimeBodyPart()
            // An HTML body wins over plain text. With neither, an empty plain-text part is sent.
            if (params.bodyHtml != null) {
                body.setContent(params.bodyHtml, "text/html; charset=UTF-8")
            } else {
                body.setText(params.bodyPlain.orEmpty(), "UTF-8")
            }
            // The body is always the first part of a multipart, even when there are no
            // attachments.
            val content = MimeMultipart(body)
            for (attach in params.attachmentsEditor.attachments) {
                content.addBodyPart(MimeBodyPart().apply {
                    attachFile(File(attach.path), attach.contentType, null)
                    // The file name shown to recipients is the attach's name, not the name of the
                    // file on disk.
                    fileName = attach.name
                })
            }
            setContent(content)
            // saveChanges fixes the headers now, so the same message object can be both sent and
            // appended.
            saveChanges()
        }

        override fun selectCodeExecutor(selector: Command) = selector.getExecutor("NETWORK")
    }
}

/**
 * New letters and forwards carry no reply headers; each subclass differs only in the two flags it
 * passes.
 */
class SendNewMailCommand(context: Context, mailboxContext: MailboxContext, delay: Long, params: ImapSendParams)
    : ImapSendCommand(context, mailboxContext, delay, params, draft = false, reply = false)

class SendReplyCommand(context: Context, mailboxContext: MailboxContext, delay: Long, params: ImapSendParams)
    : ImapSendCommand(context, mailboxContext, delay, params, draft = false, reply = true)

class SendForwardCommand(context: Context, mailboxContext: MailboxContext, delay: Long, params: ImapSendParams)
    : ImapSendCommand(context, mailboxContext, delay, params, draft = false, reply = false)

class SaveNewDraftCommand(context: Context, mailboxContext: MailboxContext, delay: Long, params: ImapSendParams)
    : ImapSendCommand(context, mailboxContext, delay, params, draft = true, reply = false)

class SaveReplyDraftCommand(context: Context, mailboxContext: MailboxContext, delay: Long, params: ImapSendParams)
    : ImapSendCommand(context, mailboxContext, delay, params, draft = true, reply = true)

class SaveForwardDraftCommand(context: Context, mailboxContext: MailboxContext, delay: Long, params: ImapSendParams)
    : ImapSendCommand(context, mailboxContext, delay, params, draft = true, reply = false)
