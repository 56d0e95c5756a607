package ru.pelraro.utils

import android.os.Build

/** What the platform the app runs on can do. */
object SdkUtils {

    /** Every view takes a foreground drawable from Marshmallow on; before, only FrameLayout. */
    @JvmStatic
    fun isForegroundSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
