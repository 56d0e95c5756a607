/*
 * Holds one ad network banner's configuration as a plain mutable bean. The enums name the serving
 * network, how the banner is drawn and how its ad requests share a correlator. The fields carry
 * timing, colours and call-to-action settings, and for the app's own banners the content as well.
 * The provider type changes only through setProvider. The statistics collection is fixed, and
 * callers fill it with the banner's show and click URLs.
 */
package ru.pelraro.data.entities

import java.io.Serializable

/**
 * An advertising network's banner as the ad configuration describes it: who serves it, how long to
 * wait for it, its colours and call to action, and for the app's own banners their content.
 */
class AdsProvider : Serializable {

    enum class Type { RB_SERVER, RB_SERVER_BIG, RB_SERVER_CAROUSEL, FACEBOOK, DFP }

    enum class BannerType { NATIVE, PARALLAX, UNSUPPORTED_FORMAT }

    enum class CorrelatorType { NONE, SINGLE_CORRELATOR, COMMON_CORRELATOR }

    /**
     * Starts as RB_SERVER, and the private setter leaves setProvider as the only way to change it.
     */
    var type: Type = Type.RB_SERVER
        private set
    var bannerType: BannerType = BannerType.NATIVE
    var advertizingCorrelator: CorrelatorType? = null
    var delayTimeout = 0
    var placementId: String? = null
    var bid: String? = null
    var bgColor = 0
    var progressTextColor = 0
    var progressTextFrameColor = 0
    var progressColor = 0
    var strokeColor = 0
    var adMarkTextColor = 0
    var subjectTextColor = 0
    var snippetTextColor = 0
    var avatarBorderColor = 0
    var adMarkTextColorGoogle = 0
    var googleAdLabelBgColor = 0
    var highlightAdLabel = true
    var frameThicknessSize = 0
    var ctaTitle: String? = null
    var ctaColor = 0
    var ctaBorderColor = 0
    var ctaVisible = true
    var ctaBtnBgColor = 0
    var title: String? = null
    var description: String? = null
    var externId: String? = null
    var urlScheme: String? = null
    var rating = -1f
    var iconUrl: String? = null
    var imageUrl: String? = null
    var trackLink: String? = null
    var deepLink: String? = null
    var disclaimerTitle: String? = null
    var disclaimerDescription: String? = null
    var advertisingLabel: String? = null
    var ageRestrictions: String? = null
    var cards: Collection<AdsCard> = emptyList()
    var parallaxImages: List<AdsParallaxImage> = emptyList()
    /**
     * The collection object itself never changes, so callers add and remove entries on it rather
     * than replacing it.
     */
    val statistics: MutableCollection<AdsStatistic> = ArrayList()

    fun setProvider(type: Type) {
        this.type = type
    }
}
