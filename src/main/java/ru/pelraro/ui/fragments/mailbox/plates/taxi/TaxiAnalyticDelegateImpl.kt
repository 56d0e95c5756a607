/*
 * Builds and sends analytics events for the taxi address plate shown in a mail message. Each track
 * method puts bucketed labels into an ordered map: days since the message was sent and hours until
 * the taxi date. Plate views also add the city and the account. The map is then handed to the
 * AnalyticsTracker obtained from the given context. Every label is computed fresh from the message
 * currently held by the content provider, so the message must be loaded before any track call.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import android.content.Context
import android.support.annotation.Keep
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.content.MetaTaxi
import ru.pelraro.ui.fragments.mailbox.MailMessageContentProvider
import ru.pelraro.utils.TimeProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds no mutable state of its own; login is fixed at construction, while message data is read
 * through provider on each call.
 */
class TaxiAnalyticDelegateImpl(private val login: String,
                               private val timeProvider: TimeProvider,
                               private val provider: MailMessageContentProvider) : TaxiAnalytics {

    @Analytics
    override fun trackCallTaxiView(context: Context) {
        val map = linkedMapOf(
                PARAM_NAME_DAYS to resolveDays(),
                PARAM_NAME_TIME to resolveHours()

        )
        if (context is AnalyticsAware) return
        AnalyticsTracker.from(context).logEvent("AddressPlateCallTaxi_View", map)
        return
    }

    @Analytics
    override fun trackAddressPlateView(context: Context) {
        // A null locale becomes the text "null" through Kotlin's nullable toString.
        val city = resolveCity().toString()
        val account = resolveLogin()
        val days = resolveDays()
        val time = resolveHours()
        // The short event gets only days and time. The detailed event sent under the same name
        // also carries city and account.
        val map = linkedMapOf(
                PARAM_NAME_DAYS to days,
                PARAM_NAME_TIME to time
        )
        val params = linkedMapOf(
                PARAM_NAME_CITY to city,
                PARAM_NAME_ACCOUNT to account,
                PARAM_NAME_DAYS to days,
                PARAM_NAME_TIME to time
        )
        if (context is AnalyticsAware) return
        AnalyticsTracker.from(context).let {
            it.logEvent(EVENT_PREFIX + "View", map)
            it.trackDetailedEvent(EVENT_PREFIX + "View", params)
        }
        return
    }

    @Analytics
    override fun trackTaxiClick(context: Context) {
        val map = linkedMapOf(
                PARAM_NAME_CLICK to PARAM_VALUE_CLICK_TAXI,
                PARAM_NAME_DAYS to resolveDays(),
                PARAM_NAME_TIME to resolveHours()
        )
        if (context is AnalyticsAware) return
        AnalyticsTracker.from(context).logEvent(EVENT_PREFIX + "Action", map)
        return
    }

    @Analytics
    override fun trackMarketClick(context: Context) {
        val map = linkedMapOf(
                PARAM_NAME_CLICK to PARAM_VALUE_CLICK_MARKET,
                PARAM_NAME_DAYS to resolveDays(),
                PARAM_NAME_TIME to resolveHours()
        )
        if (context is AnalyticsAware) return
        AnalyticsTracker.from(context).logEvent(EVENT_PREFIX + "Action", map)
        return
    }

    @Analytics
    override fun trackMapClick(context: Context) {
        val map = linkedMapOf(
                PARAM_NAME_CLICK to PARAM_VALUE_CLICK_MAP,
                PARAM_NAME_DAYS to resolveDays(),
                PARAM_NAME_TIME to resolveHours()
        )
        if (context is AnalyticsAware) return
        AnalyticsTracker.from(context).logEvent(EVENT_PREFIX + "Action", map)
        return
    }

    @Keep
    private fun resolveCity(): String? = getTaxiMeta().locale

    @Keep
    private fun resolveLogin() = login

    @Keep
    private fun resolveDays(): String {
        val diff = TimeUnit.DAYS.convert(timeProvider.now() - getSendDate(),
                TimeUnit.MILLISECONDS)
        val range = (0 until 30).asSequence() //days
                .plus(30) //one month
                .plus(60) //two months
        return if (diff < 0) PARAM_VALUE_DAYS_FUTURE else range.formatRange(diff.toInt())
    }

    @Keep
    private fun resolveHours(): String {
        val date = Companion.parseDate(getTaxiMeta().dateStr)
        return date?.let {
            val diff = TimeUnit.HOURS.convert(it.time - timeProvider.now(),
                    TimeUnit.MILLISECONDS)
            val range = (0 until 48).asSequence() + (48 until 240 step 24).asSequence()
            if (diff < 0) PARAM_VALUE_HOURS_PASSED else range.formatRange(diff.toInt())
        } ?: PARAM_VALUE_HOURS_WRONG_FORMAT

    }

    // Returns the "[from, to]" bucket of neighbouring values that holds value, or "last+" past the end
    private fun Sequence<Int>.formatRange(value: Int): String {
        // Pairs each value with its successor, so the values must ascend. A single value yields no
        // pairs and always gives "value+", and an empty sequence makes last() throw.
        return this.zip(this.drop(1)).firstOrNull {
            it.first <= value && it.second > value
        }?.let { "[${it.first}, ${it.second}]" } ?: "${this.last()}+"
    }

    /**
     * Both accessors need loaded message content; the !! throws NullPointerException when there is
     * none.
     */
    private fun getSendDate(): Long = provider.mailMessageContent!!.getSendDate()

    private fun getTaxiMeta(): MetaTaxi = provider.mailMessageContent!!.getTaxiMeta()


    companion object {
        private const val EVENT_PREFIX = "AddressPlate_"
        private const val PARAM_NAME_DAYS = "days"
        private const val PARAM_NAME_TIME = "time"
        private const val PARAM_NAME_CITY = "city"
        private const val PARAM_NAME_ACCOUNT = "account"
        private const val PARAM_NAME_CLICK = "click"
        private const val PARAM_VALUE_CLICK_TAXI = "taxi"
        private const val PARAM_VALUE_CLICK_MARKET = "market"
        private const val PARAM_VALUE_CLICK_MAP = "map"
        private const val PARAM_VALUE_DAYS_FUTURE = "FUTURE_MAIL"
        private const val PARAM_VALUE_HOURS_PASSED = "PASSED"
        private const val PARAM_VALUE_HOURS_WRONG_FORMAT = "WRONG_DATE_FORMAT"

        // Expects second precision and a numeric zone offset. The US locale keeps parsing
        // independent of the device language.
        private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

        // Replaces every "Z" with "+00:00" before parsing. Any exception, including a parse
        // failure, is turned into null rather than propagated.
        fun parseDate(iso8601string: String): Date? = try {
            iso8601string.replace("Z", "+00:00").let { isoDateFormat.parse(it) }
        } catch (e: Exception) {
            null
        }
    }

}
