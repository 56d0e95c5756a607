/*
 * Keeps listeners in a copy-on-write list and calls each of them, in the order they were added,
 * when notifyUpdated runs. The shared instance is looked up through the locator of the given
 * context.
 */
package ru.pelraro.logic.content.impl

import android.content.Context
import ru.pelraro.utils.Locator
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its listeners that the mail of the accounts was updated: the data manager notifies it
 * whenever a list's resource changed, as after a refresh from the server.
 */
class UpdateNotifier {

    interface Listener {
        fun onUpdate()
    }

    /**
     * Copy-on-write lets a listener be added while a notification runs without a
     * ConcurrentModificationException, because the running pass iterates its own snapshot and
     * skips the newcomer.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun notifyUpdated() {
        listeners.forEach { it.onUpdate() }
    }

    companion object {
        @JvmStatic
        fun from(context: Context): UpdateNotifier = Locator.from(context).locate(UpdateNotifier::class.java)
    }
}
