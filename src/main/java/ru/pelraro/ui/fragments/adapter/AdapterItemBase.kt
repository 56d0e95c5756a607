/*
 * Loads a DFP banner view for a provider: load sets the correlator that CorrelatorProvider keeps
 * for that provider, when there is one, and then passes the view and a new request with no extra
 * settings to loadAdView, which subclasses implement; load never calls loadInterstitial.
 */
package ru.pelraro.ui.fragments.adapter

import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import ru.pelraro.data.entities.AdsProvider

/**
 * Loads the Google (DFP) ads of the lists' banners: the view and its request get the correlator
 * of the banner's provider; subclasses decide how a request is loaded.
 */
abstract class AdapterItemBase {

    abstract fun loadInterstitial(ad: PublisherInterstitialAd, publisherAdRequest: PublisherAdRequest)

    abstract fun loadAdView(adView: PublisherAdView, request: PublisherAdRequest)

    fun load(adView: PublisherAdView, provider: AdsProvider) {
        CorrelatorProvider.getCorrelator(provider)?.let { adView.setCorrelator(it) }
        loadAdView(adView, PublisherAdRequest.Builder().build())
    }
}
