/*
 * A serializable holder of one parallax layer's provider, URL and pixel size, which are null and 0
 * until set.
 */
package ru.pelraro.data.entities

import java.io.Serializable

/** A layer of a parallax banner, with its size in pixels (0 when the configuration gave none). */
class AdsParallaxImage : Serializable {
    var adsProvider: AdsProvider? = null
    var url: String? = null
    var width = 0
    var height = 0
}
