/*
 * Shows a promo overlay pointing at a view that lives in the host activity. create packs the
 * feature name, target view id, text, icon and arrow flag into arguments, and onViewCreated checks
 * them and dismisses on bad input. The host activity must implement PromoActivity, which
 * highlights the target and reports its view with a position array; a target that is not shown
 * counts as missing. A global layout listener on the target keeps the overlay's coordinates
 * current and dismisses once the target stops being shown, and onDestroyView unregisters it.
 * Target clicks, outside clicks and cancellation disable the feature's promo through PromoManager
 * and track an event, while disappearance only tracks.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.annotation.Keep
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.BaseMailDialogFragment
import ru.pelraro.util.runPromoAction
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "PromoteViewDialog")
class PromoteViewDialog : BaseMailDialogFragment(), PromoteView.PromoListener {
    /**
     * Falls back to "unknown" only while feature is null, as before onViewCreated reads the
     * arguments; a missing argument gives an empty string instead.
     */
    @get:Keep
    private val featureName: String
        get() = feature ?: "unknown"

    /**
     * Read from the mailbox profile on every access, so each tracking call needs a context.
     */
    @get:Keep
    private val account: String
        get() {
            return CommonDataManager.from(context).mailboxContext.profile.login
        }

    private var feature: String? = null

    /**
     * Kept so that onDestroyView can detach layoutListener from the same view it was added to.
     */
    private var promotedView: View? = null

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    interface PromoActivity {
        fun highlightView(@IdRes viewId: Int)

        fun findViewToPromote(@IdRes viewId: Int): Pair<View, IntArray>?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.promote_view_dialog, container, false)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val promoteView = view.findViewById<PromoteView>(R.id.promote_view_dialog_container)
        // With no arguments at all the method returns before any check, so it neither dismisses
        // nor shows the promo.
        val arguments = arguments ?: return
        feature = arguments.getString(FEATURE_NAME_EXTRA, EMPTY_STRING)
        val viewId = arguments.getInt(EXTRA_VIEW_TO_PROMOTE_ID, INT_IS_EMPTY)
        val promoText = arguments.getString(EXTRA_PROMO_TEXT) ?: EMPTY_STRING
        val promoIcon = arguments.getString(EXTRA_PROMO_ICON) ?: EMPTY_STRING
        val arrowEnabled = arguments.getBoolean(EXTRA_ARROW_ENABLED)
        // Rejects a blank feature, a missing or non-positive view id (a missing one reads as -1)
        // and blank text; the icon may be empty.
        if (feature.isNullOrBlank() || viewId <= 0 || promoText.isBlank()) {
            LOG.w("Invalid arguments! Feature name = $feature, viewId = $viewId, message = $promoText")
            dismiss()
            return
        }

        if (activity !is PromoActivity) {
            LOG.w("You have to implement interface PromoActivity in your activity!")
            dismiss()
            return
        }

        // Highlighting comes before the lookup, and the layout listener repeats the same pair of
        // calls on every layout pass.
        highlightView(viewId)

        val pair = findViewToPromote(viewId)
        // Null also covers a target that exists but is not shown, since findViewToPromote filters
        // those out.
        if (pair == null) {
            LOG.w("View to promote is not found!")
            dismiss()
            return
        }

        promoteView?.showPromo(pair.first, pair.second, promoText, promoIcon, arrowEnabled)
        promoteView?.listener = this
        promotedView = pair.first
        // On each layout pass, a target that is no longer shown triggers one dismissal and the
        // listener removes itself so it cannot fire again. Otherwise the view is highlighted again
        // and the overlay moves to the new coordinates, keeping the old ones when the lookup
        // returns null.
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!pair.first.isShown) {
                    onPromotedViewGone()
                    pair.first.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    highlightView(viewId)
                    val newPair = findViewToPromote(viewId)
                    newPair ?: return
                    promoteView?.setTargetCoordinates(newPair.second)
                }
            }
        }
        pair.first.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        trackDialogView()
    }

    override fun onDestroyView() {
        // The observer belongs to the activity's view tree, not this dialog's, so the same
        // listener instance must be removed here before the dialog's view goes away.
        promotedView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        promotedView = null
        layoutListener = null
        super.onDestroyView()
    }

    private fun highlightView(@IdRes viewId: Int) {
        val activity = activity
        if (activity is PromoActivity) {
            activity.highlightView(viewId)
        }
    }

    private fun findViewToPromote(@IdRes viewId: Int): Pair<View, IntArray>? {
        val activity = activity
        return if (activity is PromoActivity) {
            // Null when the activity is not a PromoActivity, when it reports nothing, or when the
            // reported view is not shown.
            val pair = activity.findViewToPromote(viewId) ?: return null
            return if (!pair.first.isShown) {
                null
            } else {
                pair
            }
        } else {
            null
        }
    }

    override fun onPromoClick() {
        // Disables this feature's promo and tracks the click, then dismisses whatever the callback
        // did.
        runPromoAction(context, feature) { context, featureName ->
            PromoManager.from(context).disableFeaturePromo(featureName)
            trackTargetClick()
        }
        dismiss()
    }

    override fun onOutsideClick() {
        runPromoAction(context, feature) { context, featureName ->
            PromoManager.from(context).disableFeaturePromo(featureName)
            trackOutsideCircleClick()
        }
        dismiss()
    }

    fun onPromotedViewGone() {
        // Unlike the click and cancel paths, this only tracks and never calls disableFeaturePromo.
        runPromoAction(context, feature) { context, featureName ->
            trackPromotedViewGone()
        }
        dismiss()
    }

    /**
     * Disables the promo and tracks the cancellation; no dismiss call is made here.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        runPromoAction(context, feature) { context, featureName ->
            PromoManager.from(context).disableFeaturePromo(featureName)
            trackDialogCancelled()
        }
    }

    @Analytics
    private fun trackDialogView() {
        // Events go out only when the fragment is added and its activity is not AnalyticsAware;
        // when the fragment is not added, the fresh AnalyticsAware placeholder makes the check
        // below fail. Both maps carry the feature, and only the uni map adds the account.
        val target = if (isAdded) activity else AnalyticsAware()
        val metaParams = LinkedHashMap<String, String>()
        val uniParams = LinkedHashMap<String, String>()
        val name = featureName
        uniParams["feature"] = name
        metaParams["feature"] = name
        uniParams["account"] = account
        if (target !is AnalyticsAware) {
            AnalyticsTracker.from(target).apply {
                trackEvent("PromoteDialog_View", metaParams)
                trackUniEvent("PromoteDialog_View", uniParams)
            }
        }
    }

    /**
     * Same filtering and parameters as trackDialogView, sent under the target-click event name.
     */
    @Analytics
    private fun trackTargetClick() {
        val target = if (isAdded) activity else AnalyticsAware()
        val metaParams = LinkedHashMap<String, String>()
        val uniParams = LinkedHashMap<String, String>()
        val name = featureName
        uniParams["feature"] = name
        metaParams["feature"] = name
        uniParams["account"] = account
        if (target !is AnalyticsAware) {
            AnalyticsTracker.from(target).apply {
                trackEvent("PromoteDialogClickOnTarget_Action", metaParams)
                trackUniEvent("PromoteDialogClickOnTarget_Action", uniParams)
            }
        }
    }

    /**
     * Same filtering and parameters as trackDialogView, sent under the outside-click event name.
     */
    @Analytics
    private fun trackOutsideCircleClick() {
        val target = if (isAdded) activity else AnalyticsAware()
        val metaParams = LinkedHashMap<String, String>()
        val uniParams = LinkedHashMap<String, String>()
        val name = featureName
        uniParams["feature"] = name
        metaParams["feature"] = name
        uniParams["account"] = account
        if (target !is AnalyticsAware) {
            AnalyticsTracker.from(target).apply {
                trackEvent("PromoteDialogClickOutsideCircle_Action", metaParams)
                trackUniEvent("PromoteDialogClickOutsideCircle_Action", uniParams)
            }
        }
    }

    /**
     * Same filtering and parameters as trackDialogView, sent when the target view disappears.
     */
    @Analytics
    private fun trackPromotedViewGone() {
        val target = if (isAdded) activity else AnalyticsAware()
        val metaParams = LinkedHashMap<String, String>()
        val uniParams = LinkedHashMap<String, String>()
        val name = featureName
        uniParams["feature"] = name
        metaParams["feature"] = name
        uniParams["account"] = account

        if (target !is AnalyticsAware) {
            AnalyticsTracker.from(target).apply {
                trackEvent("PromoteDialogViewGone_Action", metaParams)
                trackUniEvent("PromoteDialogViewGone_Action", uniParams)
            }
        }
    }

    /**
     * Same filtering and parameters as trackDialogView, sent on cancellation.
     */
    @Analytics
    private fun trackDialogCancelled() {
        val target = if (isAdded) activity else AnalyticsAware()
        val metaParams = LinkedHashMap<String, String>()
        val uniParams = LinkedHashMap<String, String>()
        val name = featureName
        uniParams["feature"] = name
        metaParams["feature"] = name
        uniParams["account"] = account
        if (target !is AnalyticsAware) {
            AnalyticsTracker.from(target).apply {
                trackEvent("PromoteDialogCancelled_Action", metaParams)
                trackUniEvent("PromoteDialogCancelled_Action", uniParams)
            }
        }
    }

    companion object {
        private const val EXTRA_VIEW_TO_PROMOTE_ID = "extra_view_to_promote_id"
        private const val EXTRA_PROMO_TEXT = "extra_promo_text"
        private const val EXTRA_PROMO_ICON = "extra_promo_icon"
        private const val EXTRA_ARROW_ENABLED = "extra_arrow_enabled"
        private const val FEATURE_NAME_EXTRA = "feature_name"
        private const val INT_IS_EMPTY = -1
        private const val EMPTY_STRING = ""

        private val LOG = Log.getLog(PromoteViewDialog::class.java)

        /**
         * Fills exactly the keys that onViewCreated reads; a non-positive viewId, a blank
         * featureName or blank text makes the dialog dismiss itself once its view is created.
         */
        fun create(featureName: String, @IdRes viewId: Int, text: String, icon: String, arrowEnabled: Boolean): PromoteViewDialog {
            return PromoteViewDialog().apply {
                arguments = Bundle().apply {
                    putString(FEATURE_NAME_EXTRA, featureName)
                    putInt(EXTRA_VIEW_TO_PROMOTE_ID, viewId)
                    putString(EXTRA_PROMO_TEXT, text)
                    putString(EXTRA_PROMO_ICON, icon)
                    putBoolean(EXTRA_ARROW_ENABLED, arrowEnabled)
                }
            }
        }
    }
}
