/*
 * Handles prefetch for push-triggered work, built on BasePrefetch with a state container, data
 * manager and mailbox. Each BasePrefetch hook forwards to an open method. createCommand yields a
 * PushPrefetchCommand with a new TimeUtils.Clock, and onPrefetch calls startPrefetch directly.
 * Each of the three scheduling hooks passes a new PrefetchTask, built from the container, data
 * manager and mailbox, to changeState. The companion decides whether notification smart replies
 * are enabled from configuration, the OS version and the push button setup.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import android.os.Build
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.PushMessageTypeConfig
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand
import ru.pelraro.logic.cmd.prefetch.PushPrefetchCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.util.push.NotificationUpdater
import ru.pelraro.utils.TimeUtils

class PushPrefetch(stateContainer: StateContainer,
                   dataManager: CommonDataManager,
                   mailboxContext: MailboxContext) : BasePrefetch(stateContainer, dataManager, mailboxContext) {

    override fun createCommand(): PrefetchCommand {
        return createLoader()
    }

    override fun onPrefetch(mailboxContext: MailboxContext) {
        prefetchMailbox(mailboxContext)
    }

    override fun onPrefetchWithDelay(mailboxContext: MailboxContext, delay: Long, mode: StateContainer.Mode) {
        schedulePrefetchWithDelay(mailboxContext, delay, mode)
    }

    override fun onPrefetchMode(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        schedulePrefetch(mailboxContext, mode)
    }

    override fun onModeChanged(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        schedulePrefetchForMode(mailboxContext, mode)
    }

    open fun createLoader(): PrefetchCommand {
        return PushPrefetchCommand(dataManager.applicationContext, mailboxContext, TimeUtils.Clock())
    }

    open fun prefetchMailbox(mailboxContext: MailboxContext) {
        startPrefetch(mailboxContext)
    }

    open fun schedulePrefetch(context: MailboxContext, mode: StateContainer.Mode) {
        // The task receives the MailboxContext passed in, not the field of the same type.
        changeState(PrefetchTask(stateContainer, dataManager, context))
    }

    open fun schedulePrefetchWithDelay(mailboxContext: MailboxContext, delay: Long, mode: StateContainer.Mode) {
        changeState(PrefetchTask(stateContainer, dataManager, mailboxContext))
    }

    open fun schedulePrefetchForMode(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        changeState(PrefetchTask(stateContainer, dataManager, mailboxContext))
    }

    companion object {

        @JvmStatic
        fun isSmartRepliesEnabled(context: Context): Boolean {
            val configuration = ConfigurationRepository.from(context).configuration
            val notificationSmartRepliesSettings = configuration.notificationSmartRepliesSettings
            val versions = configuration.pushTypes
            return notificationSmartRepliesSettings.isEnabled(versions)
        }

        fun Configuration.NotificationSmartReplies.isEnabled(pushButtonTypes: List<PushMessageTypeConfig>): Boolean {
            // All three conditions must hold, and the SDK check makes the result false below
            // Android P whatever the configuration says. Only SINGLE_MESSAGE push types count, and
            // one of them must list REPLY among its buttons. An empty type list gives false.
            return isActive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    pushButtonTypes.filter { it.type == NotificationUpdater.PushMessageType.SINGLE_MESSAGE }.any {
                        it.notificationButtons.contains(NotificationUpdater.PushAction.REPLY)
                    }
        }

    }
}
