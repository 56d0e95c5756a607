/*
 * Shared base for plate status handlers, holding the current payment metadata and a Bundle for
 * subclass state. A payment counts as available only when its skin equals this handler's
 * plateTitle, its show flag is set and both URLs are non-blank; refresh reports a failed status
 * update and then calls release.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.os.Bundle

import com.my.mail.R

import ru.pelraro.logic.content.MailPaymentsMeta

abstract class PaymentStatusHandler : PlateView {

    protected var paymentsMeta: MailPaymentsMeta? = null
    protected val stateBundle = Bundle()

    override fun isPaymentAvailable(paymentsMeta: MailPaymentsMeta): Boolean {
        return (paymentsMeta.skin == plateTitle
                && paymentsMeta.show && paymentsMeta.paymentURL.isNotBlank() && paymentsMeta.detailedURL.isNotBlank())
    }

    override fun refresh() {
        controls.showMessageRes(R.string.mailview_plate_update_payment_status_failed)
        release()
    }
}
