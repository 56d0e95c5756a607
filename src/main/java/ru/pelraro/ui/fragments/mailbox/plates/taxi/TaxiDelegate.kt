/*
 * Builds, finds and removes a taxi plate inside the mail view fragment's plates container, and
 * carries out the callbacks of a TaxiPresenterImpl by starting activities. The presenter receives
 * this object as its TaxiView while this object is being constructed, so the two call each other
 * in both directions. Map taps go to the presenter's onPlateOpened and call taps to
 * checkStillInstalled. The plate is found again only by its "taxi_tag" view tag, so showTaxiPlate
 * must run before bindCallButton can do anything. Plate display and user actions are also reported
 * through a TaxiAnalyticDelegateImpl.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import android.content.Intent
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.config.Configuration
import ru.pelraro.config.Configuration.TaxiPlateConfig.TemplateParam
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.database.taxi.Address
import ru.pelraro.logic.content.MetaTaxi
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.PackageIntentFactory
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import ru.pelraro.utils.TimeProvider

@LogConfig(logLevel = Level.D, logTag = "TaxiDelegate")
class TaxiDelegate(timeProvider: TimeProvider, private val fragment: MailViewFragment) : TaxiPlateView.TaxiView {
    private val log = Log.getLog(TaxiDelegate::class.java)

    /**
     * Must stay declared above presenter: Kotlin runs property initializers top to bottom, and
     * presenter is handed this field, so moving it lower would pass null.
     */
    private val analytics: TaxiAnalytics =
            TaxiAnalyticDelegateImpl(fragment.account, timeProvider, fragment)

    /**
     * Built during construction with this as its view, so the fragment must already have an
     * activity here; both the Locator lookup and getErrorDelegate dereference fragment.activity.
     */
    private val presenter: TaxiPlateView = TaxiPresenterImpl(CommonDataManager.from(fragment.context), this,
            Locator.from(fragment.activity!!).locate(ConfigurationRepository::class.java),
            fragment.stateHost, getErrorDelegate(),
            fragment, analytics)


    private fun getErrorDelegate() =
            (fragment.activity!! as BaseMailActivity).getErrorDelegate()

    override fun bindCallButton() {
        // Has an effect only once the plate from showTaxiPlate is in the container; otherwise
        // findTaxiView returns null and no listener is set.
        setCallButtonListener(CallButtonListener())
    }

    override fun showTaxiPlate(address: String) {
        fragment.platesContainer.addView(createTaxiView(address),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        analytics.trackAddressPlateView(fragment.context)
    }

    fun isTaxiVisible() = presenter.isTaxiEnabled()

    fun onTaxiShown() = presenter.onPlateShown()

    fun removeTaxiView() {
        findTaxiView()?.let {
            fragment.platesContainer.removeView(it)
        }
    }

    private fun findTaxiView() =
            fragment.platesContainer.findViewWithTag<ConstraintLayout>("taxi_tag")

    private fun setCallButtonListener(listener: View.OnClickListener) {
        findTaxiView()?.let { taxi ->
            val callBtn = taxi.findViewById<Button>(R.id.open_taxi_app)
            analytics.trackCallTaxiView(fragment.context)
            // The layout switch runs only while the call button is GONE, so binding again only
            // replaces the click listener.
            if (callBtn.visibility == View.GONE) {
                animateToCallLayout(taxi)
            }
            callBtn.setOnClickListener(listener)
        }
    }

    private fun animateToCallLayout(taxi: ConstraintLayout) {
        ConstraintSet().also {
            it.clone(taxi)
        }.also { newConstraintSet ->
            ConstraintSet().also {
                // Loads the target constraints from the call-button layout; beginDelayedTransition
                // must come before applyTo so the change is animated instead of applied at once.
                it.clone(fragment.context, R.layout.taxi_view_with_call_btn)
            }.also {
                TransitionManager.beginDelayedTransition(taxi)
                it.applyTo(taxi)
            }
        }
    }

    private fun createTaxiView(address: String) = LayoutInflater.from(fragment.activity).inflate(R.layout.taxi_view, null, false).also {
        it.tag = "taxi_tag"
        it.findViewById<View>(R.id.show_on_map).setOnClickListener { onMapRequested() }
        it.findViewById<TextView>(R.id.address).text = address
    }

    private inner class CallButtonListener : View.OnClickListener {
        /**
         * A call tap is handed to the presenter's checkStillInstalled; nothing is opened directly
         * from here.
         */
        override fun onClick(v: View) = presenter.checkStillInstalled()
    }

    private fun onMapRequested() {
        analytics.trackMapClick(fragment.context)
        presenter.onPlateOpened()
    }

    override fun openTaxiApp(address: Address, taxi: MetaTaxi, config: Configuration.TaxiPlateConfig) {
        // A non-empty order template wins and is opened as an ACTION_VIEW link; with a null or
        // empty template the package's launch intent is used, and when that is null nothing is
        // started.
        if (config.templateUrlOrderTaxi?.isNotEmpty() == true) {
            fillUrlTemplate(config.templateUrlOrderTaxi, address, taxi,
                    config.templateOrderParams).let { url ->
                log.d("Requesting open taxi with url = $url")
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
        } else {
            buildLaunchIntent(config.packageName)
        }.let {
            if (it != null) {
                fragment.activity?.startActivity(it)
            }
        }
    }

    private fun buildLaunchIntent(packageName: String) = fragment.activity!!
            .packageManager.getLaunchIntentForPackage(packageName)
            ?.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

    override fun openMarketOrApp(address: Address, taxi: MetaTaxi, config: Configuration.TaxiPlateConfig) {
        // Same choice as openTaxiApp, except that the fallback intent comes from
        // PackageIntentFactory and is started without a null check.
        val intent = if (config.templateUrlOpenMarket?.isNotEmpty() == true) {
            fillUrlTemplate(config.templateUrlOpenMarket, address, taxi,
                config.templateOpenMarketParams).let { url ->
                log.d("Requesting open app with url = $url")
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
        } else {
            PackageIntentFactory(fragment.context).createIntent(config.packageName)
        }
        fragment.activity?.startActivity(intent)
    }

    override fun openMapRoute(taxi: MetaTaxi) {
        // Joins the readable address and locale with a comma and encodes the whole text, so spaces
        // and commas survive inside the geo: query.
        val gmmIntentUri = Uri.parse("geo:0,0?q=${Uri.encode(taxi.readableAddress + ", " + taxi.locale)}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        fragment.activity?.startActivity(mapIntent)
    }

    /**
     * Resolves each param in list order and passes the values as String.format arguments, so the
     * template's placeholders must follow that order. Example: "t?lat=%s&lon=%s" with [LATITUDE,
     * LONGITUDE], latitude 1.5 and longitude 2.5 gives "t?lat=1.5&lon=2.5".
     */
    private fun fillUrlTemplate(url: String, address: Address, taxi: MetaTaxi, params: List<Configuration.TaxiPlateConfig.TemplateParam>): String {
        val p = params.map {
            when (it) {
                TemplateParam.ADDRESS -> taxi.readableAddress
                TemplateParam.LATITUDE -> address.latitude
                TemplateParam.LONGITUDE -> address.longitude
            }
        }.toTypedArray()
        // With no params the template is returned untouched, so any % signs in it are never read
        // as format codes.
        return if (p.isNotEmpty())
            String.format(url, *p)
        else url
    }
}
