/*
 * Holds the immutable values that showReceipt receives, covering the amount, account, optional
 * period and payer, button text, payment status and layout flag.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.support.annotation.StringRes
import ru.pelraro.logic.content.MailPaymentsMeta

/**
 * Nullable fields may be absent; showExpanded is a separate value from showReceipt's expanded
 * flag.
 */
data class ReceiptViewModel(val amount: String,
                            val account: String,
                            val period: String?,
                            val payer: String?,
                            @StringRes val showReceiptButtonText: Int?,
                            val paymentStatus: MailPaymentsMeta.Status,
                            val hasPaymentReceipt: Boolean,
                            val showExpanded: Boolean) {

    companion object
}
