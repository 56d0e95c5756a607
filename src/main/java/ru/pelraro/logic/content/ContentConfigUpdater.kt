/*
 * Recomputes the configuration's set of enabled features so that CLICKER follows the
 * clicker.enabled setting alone, while every other feature stays as the configuration already had
 * it.
 */
package ru.pelraro.logic.content

import android.content.Context
import java.util.EnumSet
import ru.pelraro.config.ConfigurationRepository

/**
 * Brings the features of the mailboxes up to date with the configuration after each update: to the
 * features the configuration names (those of the app's design until it names them) its settings add
 * the clicker, by clicker.enabled.
 */
class ContentConfigUpdater(context: Context) {

    /**
     * The application context, so an updater that is held a long time does not keep an activity
     * alive.
     */
    private val context = context.applicationContext

    fun update() {
        val configuration = ConfigurationRepository.from(context).configuration
        val features = EnumSet.noneOf(ContentFeature::class.java)
        features.addAll(configuration.enabledFeatures)
        // CLICKER is always dropped first, so a list that named it ends without it whenever
        // clicker.enabled is false.
        features.remove(ContentFeature.CLICKER)
        if (configuration.settingsSection.config.clicker.enabled) {
            features.add(ContentFeature.CLICKER)
        }
        configuration.setEnabledFeatures(features)
    }
}
