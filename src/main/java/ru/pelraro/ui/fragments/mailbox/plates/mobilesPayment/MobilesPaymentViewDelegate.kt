/*
 * Connects a mail view fragment to the mobile payment plate. It obtains the presenter from the
 * PresenterFactory found through Locator, passing itself both as controls and as data source, and
 * the presenter calls back showPaymentInfo, showPaymentError and reset. showPaymentInfo replaces
 * any existing plate with a new MobilesPaymentView at the top of the fragment's plate container.
 * pulsarStarted lets onPlateShown reach the presenter at most once per delegate, and
 * resetPulsarPromo only ends the promotion after it has started.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Intent
import android.support.v4.app.FragmentActivity
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.PaymentPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentView2.MobilesPaymentControls
import ru.pelraro.ui.webview.AuthorizedWebViewActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "MobilesPaymentViewDelegate", logLevel = Level.D)
internal class MobilesPaymentViewDelegate(fragment: MailViewFragment)
    : PaymentPlatePresenter(fragment), PlateView.PlateData, MobilesPaymentControls {

    private var paymentView: MobilesPaymentView? = null
    /**
     * Built during construction, so the fragment must already give Locator a usable context.
     */
    private val presenter: MobilesPaymentView2 = createPresenter()
    private var pulsarStarted = false

    companion object {
        private val LOG = Log.getLog(MobilesPaymentViewDelegate::class.java)
    }

    val merchantId get() = presenter.getPlateUrl()

    /**
     * True only with payment metadata present, the plate listed in the configuration, and the
     * presenter accepting the metadata (non-blank threshold, phone and logo on top of its base
     * checks).
     */
    fun isPaymentAvailable(): Boolean {
        val config = ConfigurationRepository.from(fragment.context).configuration
        val meta = paymentsMeta
        return meta != null
                && config.payFromLetterPlates.contains(PayFromLetterPlate.MOBILES_PAYMENT_VIEW)
                && presenter.isPaymentAvailable(meta)
    }

    /**
     * The presenter's clear rereads the metadata and, when it is valid, calls back
     * showPaymentInfo, so this rebuilds the plate.
     */
    fun refreshPresenter() {
        presenter.clear()
    }

    override fun showPaymentInfo(model: MobilesPaymentViewModel) {
        val activity: FragmentActivity? = fragment.activity
        if (activity == null) {
            LOG.w("Fragment's activity is null!")
            return
        }
        // Removing the old plate first keeps repeated refreshes from leaving several plates in the
        // container.
        detachPaymentView()
        paymentView = MobilesPaymentView(activity).apply {
            this.model = model
            this.presenter = this@MobilesPaymentViewDelegate.presenter
        }
        fragment.platesContainer.addView(paymentView, 0)
        // Promotion starts only while the fragment is visible to the user; otherwise resumePulsar
        // can start it later.
        if (fragment.isVisibleForUser) {
            showPulsarIfVisible()
        }
    }

    override fun showPaymentError(url: String) {
        val intent = Intent(fragment.context, AuthorizedWebViewActivity::class.java)
        intent.putExtra("extra_url", url)
        (fragment.activity)?.startActivity(intent)
    }

    override fun reset() {
        // The presenter calls reset from onPlateShown only when promotion is due, so here it just
        // adds the overlay.
        paymentView?.showPulsar()
    }

    fun resumePulsar() {
        showPulsarIfVisible()
    }

    fun removePaymentView() {
        paymentView?.removePulsarView()
        // Only the overlay is removed here; the plate itself stays in the container, which
        // detachPaymentView handles.
        resetPulsarPromo()
    }

    fun onPauseHide() {
        val isPulsarVisible: Boolean = paymentView?.isPulsarShown() ?: false
        if (isPulsarVisible) {
            val activity: FragmentActivity? = fragment.activity
            // Skipped during configuration changes so the overlay survives recreation; on a real
            // pause the overlay is dropped and the promotion is marked done.
            if (activity != null && !activity.isChangingConfigurations) {
                paymentView?.removePulsarView()
                resetPulsarPromo()
            }
        }
    }

    override val plate: MobilesPaymentView?
        get() = paymentView

    override val statusHandler: MobilesPaymentView2
        get() = presenter

    fun detachPaymentView() {
        paymentView?.apply { fragment.platesContainer.removeView(this) }
    }

    private fun createPresenter(): MobilesPaymentView2 {
        return Locator.from(fragment.context).locate(PresenterFactory::class.java).run {
            this.createMobilesPaymentPresenter(this@MobilesPaymentViewDelegate, this@MobilesPaymentViewDelegate, fragment.context)
        }
    }

    private fun resetPulsarPromo() {
        if (pulsarStarted) {
            // update switches off the stored promotion flag, so it is only called once the user
            // has actually been offered the overlay.
            presenter.update()
        }
    }

    private fun showPulsarIfVisible() {
        // With no plate the elvis gives false, so nothing starts; the flag then blocks any second
        // onPlateShown.
        if (paymentView?.isShown ?: false && !pulsarStarted) {
            pulsarStarted = true
            presenter.onPlateShown()
        }
    }

}
