/*
 * A serializable holder of one carousel card's links, pictures and statistics. The statistics
 * collection itself is fixed; only its contents change.
 */
package ru.pelraro.data.entities

import java.io.Serializable

/** A card of a carousel banner. */
class AdsCard : Serializable {
    var cardId = 0
    var trackLink: String? = null
    var deepLink: String? = null
    var cardImages: AdsCardImage? = null
    val statistics: MutableCollection<AdsStatistic> = ArrayList()
}
