/*
 * Builds the display rule for the mute-notification plate as a composite of three rules. The first
 * is an impression-event rule gated by a period condition, the second is a plate-id rule, and the
 * third is an impression-event rule gated by stored state. Both event rules use the same
 * persistent and in-memory storage.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.StorageProvider
import ru.pelraro.logic.plates.CompositePlateRule
import ru.pelraro.logic.plates.EventPlateRule
import ru.pelraro.logic.plates.PlateCondition
import ru.pelraro.logic.plates.PlateIdRule
import ru.pelraro.logic.plates.PlateRule
import ru.pelraro.mailapp.configuration.dto.MuteNotificationPlateDto
import ru.pelraro.ui.presentation.EventsAcceptor
import ru.pelraro.utils.TimeProvider

internal class MuteNotificationPlateMapper(
    private val storageProvider: StorageProvider,
    private val time: TimeProvider
) {
    fun createMuteNotificationPlates(
        from: MuteNotificationPlateDto,
    ): PlateRule {
        val plates = mutableListOf<PlateRule>()
        // One key names both storages and the PlateIdRule below, which ties every part of the
        // composite to the same plate.
        val persistentStorage = storageProvider.getPersistentStorage("mute_notification_plate_id", "")
        val inMemoryStorage = storageProvider.getInMemoryStorage("mute_notification_plate_id", "")
        val periodInDays: Int = from.periodInDays
        plates.add(
            EventPlateRule(
                0,
                0,
                EventsAcceptor.Event.IMPRESSION,
                PlateCondition.Period(persistentStorage, 0, periodInDays, time),
                time,
                inMemoryStorage
            )
        )
        plates.add(PlateIdRule("mute_notification_plate_id"))

        val storedCondition = PlateCondition.Stored(persistentStorage)
        // Converts the limit to a zero-based index. An impressionsLimit of 3 gives 2, and a limit
        // of 0 gives -1.
        val lastImpressionIndex = from.impressionsLimit - 1
        plates.add(
            EventPlateRule(
                0,
                lastImpressionIndex,
                EventsAcceptor.Event.IMPRESSION,
                storedCondition,
                time,
                inMemoryStorage
            )
        )

        // The rules are spread into varargs in the order they were added.
        return CompositePlateRule(*plates.toTypedArray())
    }
}
