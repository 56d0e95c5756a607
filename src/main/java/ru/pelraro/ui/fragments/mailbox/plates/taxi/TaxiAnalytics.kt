/*
 * Declares the taxi plate's tracking calls. Each call takes a Context and returns nothing, so an
 * implementation decides where the event goes.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import android.content.Context

/** The taxi plate's events: shown, its call button shown, and which of its actions was taken. */
interface TaxiAnalytics {

    fun trackAddressPlateView(context: Context)

    fun trackCallTaxiView(context: Context)

    fun trackTaxiClick(context: Context)

    fun trackMarketClick(context: Context)

    fun trackMapClick(context: Context)
}
