/*
 * Places an abandoned-cart payment plate at the top of the letter screen's plate container and
 * routes presenter callbacks to it. The presenter comes from the located PresenterFactory and
 * receives this object twice: once as the controls it drives and once as the source of payment
 * metadata. refresh asks the presenter to rebuild, and a rebuild reaches showModel, which creates
 * a fresh view. The pulsarShown flag limits the pulsar request to once per delegate. detachCart
 * and handleConfigChange take the pulsar down again and, if it had been requested, tell the
 * presenter to stop promoting it.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Intent
import android.support.v4.app.FragmentActivity
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.mailbox.plates.PaymentPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.ui.webview.PayForGameActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "AbandonedCartViewDelegate")
class AbandonedCartViewDelegate(fragment: MailViewFragment)
    : PaymentPlatePresenter(fragment),
        AbandonedCartView2.AbandonedCartControls, PlateView.PlateData {

    private var cartView: AbandonedCartView? = null
    /**
     * Built during construction, so fragment.context is read as soon as the delegate is created.
     */
    private val presenter: AbandonedCartView2 = createPresenter()
    private var pulsarShown = false

    override val plate: AbstractPlate? get() = getCartView()

    override val statusHandler: PlateView? get() = getPresenter()

    /**
     * True only when metadata is present, the configuration enables this plate kind and the
     * presenter accepts the metadata; a null metadata short-circuits before the other checks.
     */
    fun isAbandonedCartAvailable(): Boolean {
        val config = ConfigurationRepository.from(fragment.context).getConfiguration()
        val metadata = paymentsMeta
        return metadata != null && config.payFromLetterPlates.contains(PayFromLetterPlate.ABANDONED_CART_VIEW) && presenter.isPaymentAvailable(metadata)
    }

    fun refresh() {
        presenter.clear()
    }

    override fun showModel(model: AbandonedCartViewModel) {
        val activity: FragmentActivity? = fragment.activity
        if (activity == null) {
            log.w("Fragment's activity is null!")
            return
        }
        // Drops any previous view first, so repeated calls leave a single cart plate in the
        // container.
        removeCartView()
        cartView = AbandonedCartView(activity).apply {
            setCartData(model)
            this.presenter = this@AbandonedCartViewDelegate.presenter
        }
        cartView?.run {
            // Index 0 puts the plate above any plates already in the container.
            fragment.platesContainer.addView(this, 0)
        }

        if (fragment.isVisibleForUser) {
            markPulsarShown()
        }
    }

    override fun showDefaultState() {
        cartView?.run {
            showDefaultState()
        }
    }

    override fun showAwaitingState() {
        cartView?.run {
            showAwaitingState()
        }
    }

    override fun setCartEnabled(isEnabled: Boolean) {
        cartView?.run {
            showSuccessState(isEnabled)
        }
    }

    /**
     * The result comes back to the fragment under the ABANDONED_CART_VIEW_PAYMENT request code.
     */
    override fun showCartDialog(url: String, showOrderUrl: String) {
        val intent = Intent(fragment.context, PayForGameActivity::class.java)
        intent.putExtra("extra_url", url)
        intent.putExtra("extra_show_order_url", showOrderUrl)
        fragment.startActivityForResult(intent, RequestCode.ABANDONED_CART_VIEW_PAYMENT.id())
    }

    override fun reset() {
        cartView?.run {
            showPulsar()
        }
    }

    fun showPulsar() {
        markPulsarShown()
    }

    fun detachCart() {
        // Captured before removePulsar runs, so the decision below reflects the state the view had
        // beforehand.
        val pulsarVisible = cartView?.isPulsarShown() == true
        cartView?.run {
            removePulsar()
        }
        if (pulsarVisible) {
            disablePromotion()
        }
    }

    fun getMerchantName(): String? {
        return presenter.getPlateUrl()
    }

    protected fun getCartView(): AbandonedCartView? {
        return cartView
    }

    protected fun getPresenter(): AbandonedCartView2 {
        return presenter
    }

    fun handleConfigChange() {
        // Acts only when the activity is not being recreated for a configuration change, so a
        // rotation leaves the pulsar in place.
        if (cartView?.isPulsarShown() == true
                && fragment.activity?.isChangingConfigurations == false) {
            cartView?.run {
                removePulsar()
            }

            disablePromotion()
        }
    }

    fun removeCartView() {
        cartView?.run {
            fragment.platesContainer.removeView(this)
        }
    }

    /**
     * Clears the promotion only if this delegate actually requested the pulsar earlier.
     */
    private fun disablePromotion() {
        if (pulsarShown) {
            presenter.update()
        }
    }

    private fun createPresenter(): AbandonedCartView2 = Locator.from(fragment.context)
            .locate(PresenterFactory::class.java)
            .createAbandonedCartPresenter(this, this, fragment.context)

    private fun markPulsarShown() {
        // Requires a cart view that is on screen; otherwise nothing happens and a later showPulsar
        // call can try again, while the flag makes every call after the first success a no-op.
        if (cartView?.isShown == true && !pulsarShown) {
            pulsarShown = true
            presenter.onPlateShown()
        }
    }

    companion object {
        private val log = Log.getLog(AbandonedCartViewDelegate::class.java)
    }
}
