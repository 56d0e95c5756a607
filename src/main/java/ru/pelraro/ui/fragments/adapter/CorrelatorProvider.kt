/*
 * Chooses the ad correlator from the provider's setting: a new one per call for the single type,
 * one shared instance for the common type, and null when the setting is unset or of another type.
 */
package ru.pelraro.ui.fragments.adapter

import com.google.android.gms.ads.Correlator
import ru.pelraro.data.entities.AdsProvider

class CorrelatorProvider {

    companion object {
        @JvmStatic
        fun getCorrelator(adsProvider: AdsProvider): Correlator? {
            adsProvider.advertizingCorrelator?.let {
                when (it) {
                    AdsProvider.CorrelatorType.SINGLE_CORRELATOR -> return Correlator()
                    AdsProvider.CorrelatorType.COMMON_CORRELATOR -> return CommonCorrelatorHolder.commonCorrelator
                    else -> return null
                }
            }
            return null
        }

    }

    object CommonCorrelatorHolder {
        val commonCorrelator = Correlator()
    }
}
