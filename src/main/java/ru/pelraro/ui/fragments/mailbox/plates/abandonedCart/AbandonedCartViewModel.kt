/*
 * Immutable holder for one plate's display text, payment status and two boolean flags.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import ru.pelraro.logic.content.MailPaymentsMeta

/**
 * As a data class, equality and copy() cover all five fields.
 */
data class AbandonedCartViewModel(
    val amount: String,
    val description: String,
    val paymentStatus: MailPaymentsMeta.Status,
    val hasPaymentReceipt: Boolean,
    val showExpanded: Boolean
)
