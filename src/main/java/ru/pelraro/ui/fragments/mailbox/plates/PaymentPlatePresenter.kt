/*
 * Connects a MailViewFragment to its payment plate by serving plate data from the fragment and
 * turning plate actions into view animations, events, navigation and toast messages. Subclasses
 * supply the plate and an optional status handler, and the fragment's lifecycle and state-saving
 * calls are passed on to that handler. A payment click sends a RequestPaymentMetaEvent through the
 * fragment's state host, and updatePaymentStatus writes an awaiting status back through
 * CommonDataManager.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.View

import org.json.JSONArray

import ru.pelraro.arbiter.SimpleObserver
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.NavigationAction
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.executor.ContextExecutor
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.util.reporter.AppReporter
import ru.pelraro.util.reporter.BaseAppReporter
import ru.pelraro.utils.Locator

abstract class PaymentPlatePresenter(protected val fragment: MailViewFragment) : PlateView.PlateData, PlateView.PlateControls {

    protected abstract val plate: AbstractPlate?

    protected abstract val statusHandler: PlateView?

    override fun isVisible(): Boolean {
        // plate is an abstract property, so it is copied into a local to allow the smart cast
        // after the null check.
        val plate = this.plate
        return plate != null && plate.visibility == View.VISIBLE
    }

    override fun isEnabled(): Boolean = plate?.hasContent() ?: false

    override fun hideAction() {
        val plate = this.plate
        // Expands the plate's content; nothing happens when the subclass has no plate.
        plate?.expand()
    }

    override fun showAction() {
        val plate = this.plate
        plate?.collapse()
    }

    override fun getPaymentsMeta(): MailPaymentsMeta? {
        return fragment.paymentsMeta
    }

    override fun getPaymentId(): String {
        return fragment.messageId
    }

    override fun onPaymentClick() {
        // The folder and thread ids come from the fragment's headerInfo, which is dereferenced
        // here without a null check.
        fragment.stateHost.runEvent(RequestPaymentMetaEvent(fragment, getPaymentId(), fragment.headerInfo.folderId, fragment.headerInfo.threadId))
    }

    override fun showMessage(url: String) {
        val context = fragment.context
        // The Navigator found through the Locator resolves the URL asynchronously, and
        // LocateCallback runs the resulting navigation action once it is delivered on the main
        // thread.
        Locator.from(context).locate(Navigator::class.java).resolve(url).observe(CommandContext.mainThread(), LocateCallback(context))
    }

    override fun showMessageRes(@StringRes messageRes: Int) {
        AppReporter.get(fragment.context).message()
                .withResText(messageRes)
                .withPeriod(BaseAppReporter.Period.LONG)
                .build()
                .show()
    }

    fun saveState(out: Bundle) {
        statusHandler?.saveState(out)
    }

    fun restoreState(state: Bundle) {
        statusHandler?.restoreState(state)
    }

    fun onResume() {
        statusHandler?.release()
    }

    fun onPause() {
        statusHandler?.refresh()
    }

    /**
     * With a null JSON string, a null header or an empty array, nothing happens; otherwise the
     * first payment entry gets status AWAITING and is stored again at index 0 for this message,
     * folder and thread. A malformed string makes the JSONArray constructor throw, and nothing
     * here catches it.
     */
    fun updatePaymentStatus() {
        val paymentsMeta = fragment.paymentsMetaJson
        paymentsMeta?.let {
            val jsonArray = JSONArray(paymentsMeta)
            val mailMessageParams = fragment.headerInfo
            if (mailMessageParams != null && jsonArray.length() > 0) {
                val paymentJSONObject = jsonArray.getJSONObject(0)
                paymentJSONObject.put("status", MailPaymentsMeta.Status.AWAITING.toJsonValue())
                CommonDataManager.from(fragment.context).updatePaymentsMeta(mailMessageParams.mailMessageId, mailMessageParams.folderId,
                        mailMessageParams.threadId, 0, paymentJSONObject)
            }
        }
    }

    /**
     * Runs the resolved NavigationAction with a ContextExecutor built on the context captured when
     * the callback was created.
     */
    class LocateCallback(private val context: Context) : SimpleObserver<NavigationAction>() {
        override fun onDone(locator: NavigationAction) {
            onResult(locator)
        }

        private fun onResult(locator: NavigationAction) {
            locator.execute(ContextExecutor(context))
        }
    }
}
