/*
 * Asks the KarmaManager to fetch irritating senders each time UpdateNotifier reports an update.
 */
package ru.pelraro.setup

import ru.pelraro.logic.content.impl.UpdateNotifier
import ru.pelraro.logic.karma.KarmaManager

internal class KarmaListener(private val karma: KarmaManager) : UpdateNotifier.Listener {

    override fun onUpdate() {
        karma.fetchIrritatingSenders()
    }
}
