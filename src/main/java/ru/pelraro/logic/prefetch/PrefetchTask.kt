/*
 * A prefetch state that acts on onPrefetch alone, starting at once a background-initiated prefetch
 * of the inbox folder; delay, mode and mode-change requests fall through to the base class's
 * no-ops.
 */
package ru.pelraro.logic.prefetch

import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.sync.SyncCommandBuilder

/** The state of a scheduled prefetch: asked to prefetch, it brings the newest mail of the mailbox's inbox. */
class PrefetchTask(stateContainer: StateContainer,
                   dataManager: CommonDataManager,
                   mailboxContext: MailboxContext) : BasePrefetch(stateContainer, dataManager, mailboxContext) {

    /**
     * The builder's initiator starts as STANDARD, so BACKGROUND must be set before the command is
     * built.
     */
    override fun createCommand(): PrefetchCommand = SyncCommandBuilder.from(dataManager.applicationContext)
            .setRequestInitiator(RequestInitiator.BACKGROUND)
            .buildPrefetchCommand(mailboxContext, listOf(MailBoxFolder.FOLDER_ID_INBOX))

    override fun onPrefetch(mailboxContext: MailboxContext) {
        startPrefetch(mailboxContext)
    }
}
