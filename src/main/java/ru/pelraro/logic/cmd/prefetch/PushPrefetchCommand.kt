package ru.pelraro.logic.cmd.prefetch

import android.content.Context
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.utils.TimeUtils

/**
 * The prefetch a new-mail push starts: the newest letters of the mailbox's inbox with their bodies,
 * in the background. The clock is the one the push prefetch hands it; nothing here reads the time.
 */
class PushPrefetchCommand(context: Context, mailboxContext: MailboxContext, @Suppress("UNUSED_PARAMETER") clock: TimeUtils.Clock)
    : PrefetchCommand(context, mailboxContext, listOf(MailBoxFolder.FOLDER_ID_INBOX), RequestInitiator.BACKGROUND)
