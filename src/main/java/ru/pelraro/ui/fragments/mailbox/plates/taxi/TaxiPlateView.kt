/*
 * Pairs two contracts. The outer one is called on the presenter to ask whether taxis are enabled,
 * to report the plate shown or opened, and to recheck installation. The nested one is called back
 * on the plate to show an address, bind the call button, or open a route, the taxi app or the
 * market.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import ru.pelraro.config.Configuration
import ru.pelraro.data.cmd.database.taxi.Address
import ru.pelraro.logic.content.MetaTaxi

/** The taxi plate's presenter, as the mail view's delegate drives it. */
interface TaxiPlateView {

    fun isTaxiEnabled(): Boolean

    fun onPlateShown()

    fun onPlateOpened()

    fun checkStillInstalled()

    /** What the presenter asks of the plate. */
    interface TaxiView {

        fun showTaxiPlate(address: String)

        fun bindCallButton()

        fun openMapRoute(taxi: MetaTaxi)

        fun openTaxiApp(target: Address, metaTaxi: MetaTaxi, plateConfig: Configuration.TaxiPlateConfig)

        fun openMarketOrApp(target: Address, metaTaxi: MetaTaxi, plateConfig: Configuration.TaxiPlateConfig)
    }
}
