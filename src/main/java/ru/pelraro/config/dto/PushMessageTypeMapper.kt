/*
 * Builds push message type configs by matching DTO names against NotificationUpdater enums. Each
 * DTO resolves to a push type, a list of transaction categories, and button lists for the device
 * and for wear. A DTO with an unknown type is dropped, while unknown categories and actions are
 * just left out of their lists.
 */
package ru.pelraro.config.dto

import java.util.Locale
import ru.pelraro.config.PushMessageTypeConfig
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.mailapp.configuration.dto.PushMessageTypeDto
import ru.pelraro.util.push.NotificationUpdater

internal class PushMessageTypeMapper {
    fun mapPushMessageTypes(from: List<PushMessageTypeDto>): List<PushMessageTypeConfig> {
        val result = ArrayList<PushMessageTypeConfig>()
        from.forEach { pushType ->
            val nameType = pushType.name
            // This is an exact, case-sensitive match on configurationName, and it gives null when
            // nothing matches.
            val type = NotificationUpdater.PushMessageType.values().firstOrNull { it.configurationName == nameType }
                // Categories are collected even when type is null, but they are used only if a
                // type was found.
                val categories = ArrayList<MailItemTransactionCategory>()
                pushType.categories.forEach {
                    // The English locale keeps uppercasing independent of the device locale, so
                    // "abc" is always compared as "ABC" against enum names.
                    val nameCategory = it.toUpperCase(Locale.ENGLISH)
                    val category = MailItemTransactionCategory.values().firstOrNull { it.name == nameCategory }
                    category?.let { categories.add(category) }
                }
                val device = type?.let {
                    val notificationButtons = mapPushActions(pushType.buttons)
                    val wearButtons = mapPushActions(pushType.buttonsForWear)
                    PushMessageTypeConfig(it, categories, notificationButtons, wearButtons)
                }
            if (device != null) {
                result.add(device)
            }
        }
        return result
    }

    private fun mapPushActions(from: List<String>): List<NotificationUpdater.PushAction> {
        val result = ArrayList<NotificationUpdater.PushAction>()
        from.forEach {
                // Matching is case-sensitive on configurationName, and a name repeated in the
                // input adds the same action again.
                val action = NotificationUpdater.PushAction.values().firstOrNull { action -> action.configurationName == it }
                    action?.let { found -> result.add(found) }
            }

        return result
    }

}
