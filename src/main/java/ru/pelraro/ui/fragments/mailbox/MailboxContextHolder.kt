/*
 * Holds three named timers: local search, server search and mailbox sync. Each one logs at debug
 * level how many milliseconds passed between its start and its stop. from() finds the holder
 * through Locator for a given context.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.os.SystemClock
import ru.pelraro.util.log.Log
import ru.pelraro.utils.Locator

/**
 * Times the mailbox's long operations: the local and the server part of a search, and the first
 * sync of a mailbox just signed in to.
 */
class MailboxContextHolder {

    private val localSearchTimer = Timer("Local search")
    private val serverSearchTimer = Timer("Server search")
    val syncTask = Timer("Mailbox sync")

    fun getLocalSearchTimer() = localSearchTimer

    fun getServerSearchTimer() = serverSearchTimer

    /** Logs how long the operation took from start to stop. */
    class Timer(private val name: String) {
        /**
         * Zero means the timer is not running, so a stop with no start before it, or a second
         * stop, logs nothing. The field is volatile so that a stop on another thread sees the
         * start.
         */
        @Volatile
        private var started = 0L

        fun start() {
            // elapsedRealtime counts from boot and ignores wall-clock changes. A start at 1000 and
            // a stop at 1250 log "Local search took 250 ms". Starting again before a stop restarts
            // the count.
            started = SystemClock.elapsedRealtime()
        }

        fun stop() {
            if (started > 0) {
                LOG.d("$name took ${SystemClock.elapsedRealtime() - started} ms")
                started = 0
            }
        }
    }

    companion object {
        private val LOG = Log.getLog(MailboxContextHolder::class.java)

        @JvmStatic
        fun from(context: Context): MailboxContextHolder = Locator.locate(context, MailboxContextHolder::class.java)
    }
}
