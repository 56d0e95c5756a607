/*
 * Base of the prefetch states. Each subclass builds its own PrefetchCommand. startPrefetch runs
 * that command through the data manager and, when it reports done, notifies observers of the
 * login's message content URI. changeState replaces the container's current state, which is how
 * one state hands control to the next. Only onPrefetch must be overridden; the delay, mode and
 * mode-change callbacks default to doing nothing.
 */
package ru.pelraro.logic.prefetch

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandObserver

/**
 * A state of the mail prefetch (see [StateContainer]), for a mailbox: what it does when asked to
 * prefetch now, after a delay or in a mode, or when the mode changes. A state does nothing on a
 * request it does not take.
 */
abstract class BasePrefetch(protected val stateContainer: StateContainer,
                            protected val dataManager: CommonDataManager,
                            protected val mailboxContext: MailboxContext) {

    /** The command that prefetches this state's mailbox. */
    protected abstract fun createCommand(): PrefetchCommand

    abstract fun onPrefetch(mailboxContext: MailboxContext)

    open fun onPrefetchWithDelay(mailboxContext: MailboxContext, delay: Long, mode: StateContainer.Mode) {
    }

    open fun onPrefetchMode(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
    }

    open fun onModeChanged(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
    }

    protected fun changeState(state: BasePrefetch) {
        stateContainer.state = state
    }

    /** Runs this state's prefetch; once it ends, the lists of the mailbox's letters read them again. */
    protected fun startPrefetch(mailboxContext: MailboxContext) {
        // createCommand is called on each start, so every prefetch runs its own command instance.
        dataManager.runCommand(createCommand(), object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                // The notification goes out whatever the result was, since the observer never
                // looks at it.
                dataManager.notifyResourceChanged(MailMessage.getContentUri(mailboxContext.profile.login))
            }
        })
    }
}
