/*
 * Decides when to show the mute-notification plate for a message opened from a push. setMessageId
 * records the message, and shouldShow matches a message against that stored id and the promo rule.
 * recordImpression reports an impression to the rule and clears the id, so the same message no
 * longer matches. A persistent ExecutionFlag, set by dismissMutePlate and cleared by
 * resetMutePlate, controls isMutePlateNeeded separately. The same key names both the in-memory
 * store and the flag.
 */
package ru.pelraro.logic.plates

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.fragments.adapter.ExecutionFlag
import ru.pelraro.ui.presentation.EventsAcceptor

class MuteNotificationPlate(private val context: Context) {

    private val messageStorage: MessageFromPushStorage

    private val promoRule: PlateRule
    private val promoEnabled: Boolean
    private val plateEnabled: Boolean

    init {
        messageStorage = MessageFromPushStorage(
                StorageProviderImpl.from(context).getInMemoryStorage(MUTE_PLATE_FLAG, ""))
        // The configuration is read once here, so later configuration changes are not seen by this
        // instance.
        val configuration = ConfigurationRepository.from(context).configuration
        promoRule = configuration.notificationPromoRule
        promoEnabled = configuration.isNotificationPromoEnabled
        plateEnabled = configuration.isMuteNotificationPlateEnabled
    }

    fun setMessageId(messageId: String) {
        messageStorage.saveMessageId(messageId)
    }

    fun recordImpression() {
        promoRule.onEvent(EventsAcceptor.Event.IMPRESSION)
        // The id is cleared after the impression, so shouldShow returns false for this message
        // from then on.
        messageStorage.clearMessageId()
    }

    /**
     * The cheap configuration flags are checked first, so promoRule.isVisible runs only when both
     * are on. The stored id must equal messageId, which means setMessageId has to be called before
     * this.
     */
    fun shouldShow(messageId: String, isAllowed: Boolean) =
            plateEnabled
                    && promoEnabled
                    && promoRule.isVisible(context)
                    && messageStorage.isSameMessage(messageId)
                    && isAllowed

    /**
     * Once the flag has been marked executed, the plate is no longer needed until resetMutePlate
     * clears it.
     */
    fun isMutePlateNeeded() = plateEnabled && promoEnabled && !ExecutionFlag(context,
            MUTE_PLATE_FLAG).isExecuted

    /**
     * Clears the flag that dismiss sets, so that isMutePlateNeeded returns true again.
     */
    fun resetMutePlate() {
        ExecutionFlag(context, MUTE_PLATE_FLAG).resetExecuted()
    }

    fun dismissMutePlate() {
        ExecutionFlag(context, MUTE_PLATE_FLAG).markExecuted()
    }

    companion object {
        private const val MUTE_PLATE_FLAG = "mute_notification_plate_id"
    }
}
