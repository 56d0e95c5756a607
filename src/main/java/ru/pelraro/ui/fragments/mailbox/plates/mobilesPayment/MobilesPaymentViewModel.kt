/*
 * Holds the display values for a mobile top-up plate: the recharge threshold, phone number,
 * provider logo URL and whether it starts expanded.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

data class MobilesPaymentViewModel(
        val rechargeThreshold: String,
        val phoneNumber: String,
        val providerLogoUrl: String,
        val showExpanded: Boolean
)
