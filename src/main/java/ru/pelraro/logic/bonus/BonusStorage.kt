/*
 * Draws on two sources: the configuration file, which is read again and parsed on every call to
 * settings(), and a private SharedPreferences file that holds the user's flags and the last
 * refresh time. Nothing is kept in memory, so every instance sees the same state. Accepting the
 * welcome screen sets the used flag as well. That flag, together with the promo flag, drives both
 * the promotion state and the drawer's highlight.
 */
package ru.pelraro.logic.bonus

import android.content.Context
import java.io.File
import ru.pelraro.config.dto.ConfigSection
import ru.pelraro.config.dto.ConfigurationType
import ru.pelraro.mailapp.ConfigSnapshot
import ru.pelraro.util.ConfigFileReader

/**
 * What the app keeps of the offline bonus program: whether the configuration turns it on and how
 * often its offers are refreshed (from the configuration document the app keeps, so that they are
 * known at start), whether the user has used it, when the offers were last refreshed, and each
 * account's saved offers in a cache file; and for the screens, whether the welcome screen was
 * accepted, and the promotion of the offers in the drawer until the user sees them.
 */
class BonusStorage private constructor(private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * When the configuration file cannot be read, an empty JSON object is parsed in its place.
     * Because the file is read anew each time, a changed configuration is seen by the next call.
     */
    private fun settings(): ConfigSnapshot.WebSettings.BonusOfflineSettings {
        val document = ConfigFileReader.from(context).readFile(ConfigurationType.SETTINGS.fileName) ?: "{}"
        return ConfigSection(document).toSettingsSection().config.bonusOffline
    }

    fun isEnabled() = settings().enabled

    /**
     * Stays false until onWelcomeAccepted runs.
     */
    fun hasBeenUsed() = preferences.getBoolean(KEY_USED, false)

    /**
     * 0 when no refresh has ever finished.
     */
    fun getLastSyncTime(context: Context) = preferences.getLong(KEY_LAST_SYNC, 0)

    fun getSyncPeriodInDays(context: Context) = settings().syncPeriodInDays

    /** The file that keeps the account's offers: the JSON array the rewards server gave. */
    fun getBonusFile(login: String) = File(context.cacheDir, "bonuses_$login.json")

    /**
     * File.length() gives 0 both for a missing file and for an empty one, so either case counts as
     * nothing saved.
     */
    fun hasSavedBonuses(context: Context, login: String) = getBonusFile(login).length() > 0

    fun onSyncFinished() {
        // Wall-clock milliseconds, on the same scale that getLastSyncTime returns.
        preferences.edit().putLong(KEY_LAST_SYNC, System.currentTimeMillis()).apply()
    }

    fun isWelcomeShown() = preferences.getBoolean(WELCOME_ACCEPTED, false)

    /** The user has joined the program: from now on the offers are refreshed in the background. */
    fun onWelcomeAccepted() {
        // Both flags go in one edit, so they are never stored apart. apply() writes them in the
        // background.
        preferences.edit().putBoolean(WELCOME_ACCEPTED, true).putBoolean(KEY_USED, true).apply()
    }

    /** The program is on: the drawer offers it. */
    fun hasBonuses() = isEnabled()

    /** The drawer's bonus row is highlighted until the user joins the program. */
    val bonuses: BonusList
        get() = BonusList(!hasBeenUsed())

    /** The user goes to see the offers: the toolbar promotes them no more. */
    fun load() = markPromoShown()

    /** The user dismissed the promo of the offers. */
    fun clear() = markPromoShown()

    /** The offers are promoted while the program is on, not joined yet and its promo not seen. */
    fun getPromotionState() = PromotionState(isEnabled() && !hasBeenUsed() && !preferences.getBoolean(PROMO_SHOWN, false))

    fun markPromoShown() {
        preferences.edit().putBoolean(PROMO_SHOWN, true).apply()
    }

    class PromotionState(val isActive: Boolean)

    /** The drawer's section: its promo shows, highlighted, while the offers are promoted. */
    class BonusList(val isHighlighted: Boolean) {
        /**
         * Equal to the highlight, so the promo and the highlight both disappear together once the
         * user joins.
         */
        val isPromoVisible: Boolean
            get() = isHighlighted
    }

    companion object {
        private const val PREFERENCES = "bonus_offline"
        private const val KEY_USED = "used"
        private const val KEY_LAST_SYNC = "last_sync_time"
        private const val WELCOME_ACCEPTED = "welcome_accepted"
        private const val PROMO_SHOWN = "promo_shown"

        /**
         * Both factories make a new instance on each call. Since all state lives in the
         * preferences file and the configuration file, instances agree with one another.
         */
        @JvmStatic
        fun getInstance(context: Context) = BonusStorage(context.applicationContext)

        @JvmStatic
        fun from(context: Context) = BonusStorage(context.applicationContext)
    }
}
