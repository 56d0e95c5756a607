/*
 * Holds the current prefetch state in a mutable field that states replace through changeState;
 * prefetch forwards to whichever state is current at the moment of the call.
 */
package ru.pelraro.logic.prefetch

import ru.pelraro.logic.content.MailboxContext

/**
 * The app's mail prefetch: it holds the prefetch's current state, to which each request to
 * prefetch a mailbox goes; a state hands the container on to the next one.
 */
class StateContainer {

    /** The modes a prefetch may be asked to work in; nothing asks for one yet. */
    enum class Mode

    /**
     * Null until a state is assigned.
     */
    var state: BasePrefetch? = null

    /** Prefetches the mailbox as the current state does; with no state, nothing is done. */
    fun prefetch(mailboxContext: MailboxContext) {
        state?.onPrefetch(mailboxContext)
    }
}
