package ru.pelraro.logic.bonus

import android.content.Context
import ru.pelraro.ui.bonus.model.Bonus

/**
 * The offline bonuses the app keeps for its user: the list last brought, whether the welcome
 * screen was accepted, and the promotion of the bonuses in the drawer until the user sees them.
 */
class BonusStorage private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("bonus_storage", Context.MODE_PRIVATE)

    @Volatile
    var bonuses: List<Bonus> = emptyList()

    fun isWelcomeShown() = preferences.getBoolean(WELCOME_ACCEPTED, false)

    fun onWelcomeAccepted() {
        preferences.edit().putBoolean(WELCOME_ACCEPTED, true).apply()
    }

    /** Promoted while there are bonuses the user has not looked at. */
    fun getPromotionState() = PromotionState(bonuses.isNotEmpty() && !preferences.getBoolean(PROMO_SHOWN, false))

    fun markPromoShown() {
        preferences.edit().putBoolean(PROMO_SHOWN, true).apply()
    }

    fun getBonusList() = BonusList(bonuses, getPromotionState().isActive)

    class PromotionState(val isActive: Boolean)

    /** The bonuses of the drawer's section: its promo shows, highlighted, while they are promoted. */
    class BonusList(val bonuses: List<Bonus>, val isHighlighted: Boolean) {
        val isPromoVisible: Boolean
            get() = isHighlighted
    }

    companion object {
        private const val WELCOME_ACCEPTED = "welcome_accepted"
        private const val PROMO_SHOWN = "promo_shown"
        @Volatile
        private var instance: BonusStorage? = null

        @JvmStatic
        fun getInstance(context: Context): BonusStorage =
                instance ?: synchronized(this) { instance ?: BonusStorage(context.applicationContext).also { instance = it } }

        @JvmStatic
        fun from(context: Context) = getInstance(context)
    }
}
