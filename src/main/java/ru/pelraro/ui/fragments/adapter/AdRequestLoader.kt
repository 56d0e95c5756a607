/*
 * Implements the two ad-loading hooks of AdapterItemBase by handing the given request straight to
 * the interstitial's or banner view's own loadAd, with no setup or handling of its own.
 */
package ru.pelraro.ui.fragments.adapter

import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class AdRequestLoader : AdapterItemBase() {

    override fun loadInterstitial(ad: PublisherInterstitialAd, publisherAdRequest: PublisherAdRequest) {
        ad.loadAd(publisherAdRequest);

    }

    override fun loadAdView(adView: PublisherAdView, request: PublisherAdRequest) {
        adView.loadAd(request)
    }


}
