package ru.pelraro.config

import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.util.push.NotificationUpdater

/** How pushes of one type are shown: for which letter categories, with which buttons. */
class PushMessageTypeConfig(
    val type: NotificationUpdater.PushMessageType,
    val categories: List<MailItemTransactionCategory>,
    val notificationButtons: List<NotificationUpdater.PushAction>,
    val wearButtons: List<NotificationUpdater.PushAction>
)
