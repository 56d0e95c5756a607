/*
 * A serializable holder of a card picture's three image strings, each null until set.
 */
package ru.pelraro.data.entities

import java.io.Serializable

/** The picture of a banner card in its three sizes (150, 300 and 600 pixels square). */
class AdsCardImage : Serializable {
    var imageSmallSize: String? = null
    var imageMediumSize: String? = null
    var imageLargeSize: String? = null
}
