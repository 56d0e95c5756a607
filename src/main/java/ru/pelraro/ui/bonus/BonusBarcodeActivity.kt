/*
 * Shows one promo code full screen. It reads the PromoCode parcelable that createIntent put in the
 * intent and shows its code text. It raises this window's brightness, sends a view event with the
 * promo id, the account login and the current time, and then loads the barcode image from
 * barcodeUrl through Glide. The toolbar Up button goes back and records a cross click with
 * location "BarcodeScreen".
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.Keep
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailapp.R as ViewIds
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.CustomToolbar
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "BonusBarcodeActivity")
class BonusBarcodeActivity : BaseMailActivity() {

    companion object IntentFactory {

        private val LOG = Log.getLog(BonusBarcodeActivity::class.java)

        /**
         * Despite the key's wording, the whole PromoCode parcelable is stored under it, not only
         * the URL.
         */
        private const val PROMO_CODE_EXTRA_KEY = "barcode_url_extra"

        fun createIntent(promoCode: PromoCode, context: Context): Intent {
            val intent = Intent(context, BonusBarcodeActivity::class.java)
            intent.putExtra(PROMO_CODE_EXTRA_KEY, promoCode)
            return intent
        }
    }

    override fun onSetupDone() {}

    override fun onPromoHidden() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bonus_barcode_activity)

        setupToolbar()
        // 1F is full brightness. It applies only to this activity's window through its layout
        // attributes, not to the system setting.
        setMaxBrightness()

        // The activity must be started through createIntent; without the extra, the cast in
        // getPromoCode throws.
        val promoCode = getPromoCode()
        val promoCodeField = findViewById<TextView>(ViewIds.id.text_code)
        promoCodeField.text = promoCode.code

        val id = promoCode.id
        val commonDataManager = CommonDataManager.from(context)
        val account = commonDataManager.mailboxContext.profile.login
        sendViewAnalytics(id, account, applicationContext)

        loadBarcode(promoCode.barcodeUrl)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                // The event is still sent after onBackPressed, because finishing the activity does
                // not stop the rest of this handler.
                sendCrossClickAnalytics(applicationContext)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        val manager = ToolbarManager().createToolbar(this, findViewById<CustomToolbar>(ViewIds.id.toolbar))

        setSupportActionBar(findViewById<CustomToolbar>(ViewIds.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(manager.style.navigationIcon)
    }

    private fun loadBarcode(url: String) {
        LOG.d("Loading barcode, url = $url")

        // Glide ties the request to this activity's lifecycle, and BarcodeLoadListener receives
        // the load result.
        Glide.with(this)
                .load(url)
                .listener(BarcodeLoadListener())
                .into(findViewById<ImageView>(ViewIds.id.barcode_image))
    }

    private fun setMaxBrightness() {
        LOG.d("Setting max brightness...")
        val window = window
        val layoutParams = window.attributes
        layoutParams.screenBrightness = 1F
        window.attributes = layoutParams
    }

    private fun getPromoCode(): PromoCode = intent.getParcelableExtra<Parcelable>(PROMO_CODE_EXTRA_KEY) as PromoCode

    //----------------------------- Analytics --------------------------------

    @Analytics
    private fun sendViewAnalytics(promoCode: Long, account: String, context: Context) {
        val metric = LinkedHashMap<String, String>()
        val extraParams = LinkedHashMap<String, String>()
        // The time is epoch milliseconds from System.currentTimeMillis, sent as a decimal string.
        extraParams["timeUTC"] = getUTCTime().toString()
        extraParams["promoCode"] = promoCode.toString()
        extraParams["account"] = account
        // Tracking is skipped for an AnalyticsAware context; both callers pass applicationContext.
        if (context !is AnalyticsAware) {
            val analytics = AnalyticsTracker.from(context)
            // The plain event gets the empty metric map, while the detailed event carries time,
            // promo id and account.
            analytics.trackEvent("Bonus_Offline_Fullscreen_Barcode_View", metric)
            analytics.trackDetailedEvent("Bonus_Offline_Fullscreen_Barcode_View", extraParams)
        }
    }

    @Keep
    private fun getUTCTime() = System.currentTimeMillis()

    @Analytics
    private fun sendCrossClickAnalytics(context: Context) {
        val extraParams = LinkedHashMap<String, String>()
        extraParams["location"] = "BarcodeScreen"
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("Bonus_Offline_Cross_Clicked_Action", extraParams)
        }
    }
}
