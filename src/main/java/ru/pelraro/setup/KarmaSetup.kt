/*
 * Factory for the KarmaManager type. createKarma builds a manager and registers a KarmaListener
 * for it with UpdateNotifier before returning it, so the returned instance refetches irritating
 * senders on every update.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.content.impl.UpdateNotifier
import ru.pelraro.logic.karma.KarmaManager

class KarmaSetup : PresenterFactory<KarmaManager>(KarmaManager::class.java) {

    override fun create(application: MailApplication): KarmaManager {
        return createKarma(application)
    }

    fun createKarma(application: MailApplication): KarmaManager {
        val karma = KarmaManager(application)
        UpdateNotifier.from(application).addListener(KarmaListener(karma))
        return karma
    }
}
