/*
 * Picks at most one promo feature to advertise on a mail view and shows it as a dialog. If the
 * view needs a promo, the features configured for the mail view screen are filtered by a stored
 * per-feature flag and by their conditions. The first feature whose target view exists gets its
 * text resolved and a dialog added under a fixed tag. disableFeaturePromo clears the flag that
 * shouldPromote reads, so that feature is skipped on later calls.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cache.ResourceMemcacheImpl
import ru.pelraro.logic.markdown.ConditionChecker
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(
        logLevel = Level.D,
        logTag = "DialogPromoManagerImpl"
)
class DialogPromoManagerImpl(private val context: Context) : PromoManager {
    /**
     * Holds one boolean per feature name. A missing key means the feature still needs promoting.
     */
    private val preferences: SharedPreferences

    init {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    override fun onViewReady(mailView: PromoManager.MailView) {
        val configuration = ConfigurationRepository.from(context).configuration
        val featureConfigs = configuration.promoFeatureConfigs
        val resourceResolver = ConfigurationRepository.from(context).configuration.resourceResolver
        LOG.d("OnViewReady! MailView: $mailView")
        if (!mailView.needsPromo()) {
            LOG.d("Current view is promoted already, returning")
            return
        }
        // Only MailViewFragment is accepted here; any other MailView implementation throws
        // IllegalStateException.
        mailView as? MailViewFragment
                ?: throw IllegalStateException("You have to add another branch here for your interface implementation!")
        val promosForCurrentScreen = featureConfigs.filter { it.location == Configuration.PromoFeatureConfig.Location.MAILVIEW_FRAGMENT }
        LOG.d("Searching for features that should be promoted... For current screen there are ${promosForCurrentScreen.size} promo")
        val promotedFeatures = promosForCurrentScreen.filter { shouldPromote(it, mailView) }
        LOG.d("Promoted features size: ${promotedFeatures.size}")
        // The order of promoFeatureConfigs sets priority. Features whose view id finds no view in
        // the current layout are passed over, so a later feature can still win.
        val promoTarget = promotedFeatures.firstOrNull { getPromotedView(it.promotedViewId, mailView) != null }
        LOG.d("Target promo: $promoTarget")
        if (promoTarget != null) {
            val promoTextKey = ResourceMemcacheImpl.toResourceKey(promoTarget.textKey)
            val pressText = resourceResolver.resolve(promoTextKey, mailView.context.resources.configuration)
            // Null or blank text returns without a dialog, so a feature has no visible promo until
            // its text is configured.
            if (pressText.isNullOrBlank()) {
                LOG.w("You have to add text for promoting for ${promoTarget.name} into configuration!")
                return
            }
            showPromoDialog(mailView, pressText, promoTarget)
        }
    }

    /**
     * Writes false under the key shouldPromote reads; for example, "x" writes
     * need_to_promote_feature_x. apply() updates memory at once and saves to disk in the
     * background.
     */
    fun disableFeaturePromo(featureName: String) {
        preferences
                .edit()
                .putBoolean("need_to_promote_feature_$featureName", false)
                .apply()
    }

    private fun showPromoDialog(mailView: PromoManager.MailView, text: String, feature: Configuration.PromoFeatureConfig) {
        // Nothing is added if there is no fragment manager or if a dialog with this tag is already
        // attached, so only one promo dialog shows at a time.
        val manager = mailView.getFragmentManager() ?: return
        val existedDialog = manager.findFragmentByTag("dialog_promote_feature")
        if (existedDialog != null) return

        val featureName = feature.name
        // The view id name is turned into an int id in the app's own package. getIdentifier gives
        // 0 when no such id exists.
        val circledViewId = mailView.context.resources.getIdentifier(feature.promotedViewId, "id", mailView.context.packageName)
        val iconUrl = feature.iconUrl
        val dialog = PromoteViewDialog.create(featureName, circledViewId, text, iconUrl, feature.isHighlighted)
        manager
                .beginTransaction()
                .add(dialog, "dialog_promote_feature")
                .commit()
    }

    private fun getPromotedView(roundedViewId: String, mailView: PromoManager.MailView): View? {
        return mailView.findViewById(mailView.context.resources.getIdentifier(roundedViewId, "id", mailView.context.packageName))
    }

    private fun shouldPromote(feature: Configuration.PromoFeatureConfig,
                              mailView: PromoManager.MailView): Boolean {
        // The flag defaults to true, so a feature is promoted until disableFeaturePromo is called
        // for its name. It is checked first, so conditions are not evaluated for disabled
        // features.
        return preferences.getBoolean("need_to_promote_feature_${feature.name}", true) && matchesConditions(feature, mailView)
    }

    private fun matchesConditions(feature: Configuration.PromoFeatureConfig,
                                  mailView: PromoManager.MailView): Boolean {
        // A feature with no conditions always qualifies.
        if (feature.conditions.isEmpty()) {
            return true
        }

        val safeEvaluatedConditions = ConditionChecker(context)
        // Keeps only the conditions ConditionChecker rejects. Those it accepts count as already
        // met.
        val safeConditions = feature.conditions.filter { !safeEvaluatedConditions.evaluate(it) }

        if (safeConditions.isEmpty()) {
            return true
        }

        // Conditions not satisfied by the checker are evaluated against the mail view's variables
        val conditionsVariables = ConditionEvaluator(mailView)
        // Suppose there are conditions A and B, the checker accepts A and rejects B. Then only B
        // reaches matchesAll and decides the result.
        return conditionsVariables.matchesAll(safeConditions)
    }

    companion object {
        private val LOG = Log.getLog(DialogPromoManagerImpl::class.java)
    }
}
