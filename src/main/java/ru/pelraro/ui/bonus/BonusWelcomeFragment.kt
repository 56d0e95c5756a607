/*
 * Shows the welcome screen for offline bonuses inside a host activity, which must implement
 * BonusWelcomeClickListener, and onAttach throws if it does not. Attaching records the screen as
 * shown. Once the view exists, the terms text is built from HTML containing the agreement URL, and
 * its links are rewired to go through Navigator. The discounts button marks the welcome as
 * accepted, notifies the activity and records an event. Every analytics event gets its context
 * from getTracketContext, which returns an AnalyticsAware instance when the fragment is not added,
 * and that makes the senders skip tracking.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import kotlinx.android.synthetic.main.bonus_welcome_fragment.see_discounts_button
import kotlinx.android.synthetic.main.bonus_welcome_fragment.terms_of_agreement
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.bonus.BonusStorage
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.NavigationObserver
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.NavigationTarget
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.utils.Locator
import ru.pelraro.widget.ClickableMovementMethod

class BonusWelcomeFragment : Fragment() {

    companion object

    /**
     * The getter is lazy because context is null before attach, and context!! throws if this is
     * first read while detached. Its only use is the button click.
     */
    private val bonusManager by lazy { BonusStorage.from(context!!) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast in the button handler depends on this check having passed.
        if (context !is BonusWelcomeClickListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }
        CommonDataManager.from(context).onBonusWelcomeScreenShown()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.bonus_welcome_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic view accessors resolve against the fragment's view, which exists only from
        // this point on.
        setupTermsText()
        sendScreenOpenedEvent()
        // The order is: store the acceptance, notify the activity, then send the event.
        see_discounts_button.setOnClickListener {
            bonusManager.onWelcomeAccepted()
            (activity as BonusWelcomeClickListener).onSeeDiscountsClicked()
            sendSeeDiscountsEvent()
        }
    }

    private fun setupTermsText() {
        val configuration = ConfigurationRepository.from(context).configuration
        val settings = configuration.bonusOfflineSettings
        // The agreement URL from the remote configuration is formatted into the HTML string
        // resource.
        val termsOfUseText = resources.getString(R.string.bonus_offline_terms_of_use,
                settings.agreementURL)
        // The parsed text is copied into a SpannableString so its URLSpans can be removed and
        // replaced.
        val spannableText = SpannableString(fromHtml(termsOfUseText))
        linkifyUrls(spannableText)
        terms_of_agreement.text = spannableText
        // Without a movement method, TextView does not pass taps on to the spans' onClick.
        terms_of_agreement.movementMethod = ClickableMovementMethod.getInstance()
    }

    /**
     * Replaces each URLSpan with a subclass over the same range. If the fragment has no activity,
     * the spans stay as they are.
     */
    private fun linkifyUrls(sp: Spannable) {
        val activity = activity
        if (activity != null) {
            val navigator = Locator.from(activity).locate(Navigator::class.java)
            // getSpans returns an array built before the loop, so removing and adding spans during
            // iteration does not change which spans are visited.
            sp.getSpans(0, sp.length, URLSpan::class.java).forEach { span ->
                val start = sp.getSpanStart(span)
                val end = sp.getSpanEnd(span)
                sp.removeSpan(span)
                val url = span.url
                sp.setSpan(object : URLSpan(url) {

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Keeps the link color from super and removes only the underline.
                        ds.isUnderlineText = false
                    }

                    // Clicks open the URL through Navigator instead of the default browser intent.
                    // The result is observed on the main thread against the activity captured when
                    // the spans were set.
                    override fun onClick(widget: View) {
                        navigator.resolve(url)
                                .observe(CommandContext.mainThread(), NavigationObserver(NavigationTarget(activity)))
                        sendTermsEvent()
                    }
                }, start, end, 0)
            }
        }
    }

    /**
     * From API 24 (N) the mode argument is required, and FROM_HTML_MODE_LEGACY keeps the same
     * parsing as the older single-argument call.
     */
    private fun fromHtml(s: String): Spanned =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(s)
            }

    @Analytics
    private fun sendScreenOpenedEvent() {
        val trackerContext = getTracketContext()
        val params = LinkedHashMap<String, String>()
        if (trackerContext !is AnalyticsAware) {
            AnalyticsTracker.from(trackerContext)
                    .trackEvent("Bonus_Offline_Welcome_Screen_Opened_Action", params)
        }
    }

    @Analytics
    private fun sendSeeDiscountsEvent() {
        val trackerContext = getTracketContext()
        val params = LinkedHashMap<String, String>()
        if (trackerContext !is AnalyticsAware) {
            AnalyticsTracker.from(trackerContext)
                    .trackEvent("Bonus_Offline_Welcome_See_Discounts_Clicked_Action", params)
        }
    }

    @Analytics
    private fun sendTermsEvent() {
        val trackerContext = getTracketContext()
        val params = LinkedHashMap<String, String>()
        if (trackerContext !is AnalyticsAware) {
            AnalyticsTracker.from(trackerContext)
                    .trackEvent("Bonus_Offline_Welcome_Term_Of_Agreement_Clicked_Action", params)
        }
    }

    /**
     * When the fragment is added, the activity is used. Otherwise an AnalyticsAware wrapper is
     * returned, and since every sender checks for that type, no event is tracked after the
     * fragment is removed.
     */
    private fun getTracketContext(): ContextWrapper? = if (isAdded) {
        activity
    } else {
        AnalyticsAware()
    }


    /**
     * The host activity must implement this interface, as onAttach enforces.
     */
    interface BonusWelcomeClickListener {
        fun onSeeDiscountsClicked()
    }

}
