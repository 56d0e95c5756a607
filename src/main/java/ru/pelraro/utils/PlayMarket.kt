/*
 * Makes two checks about the store app. isInstalled asks the package manager for the store's
 * package and counts any lookup failure as false. isAvailable asks whether any activity resolves a
 * market link to this app's own page.
 */
package ru.pelraro.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.pelraro.utils.safeutils.SafePackageManager

/** The app store: whether its app is installed, and whether anything on the device opens its links. */
object PlayMarket {

    private const val PACKAGE_NAME = "com.android.vending"

    fun isInstalled(context: Context): Boolean =
            SafePackageManager.from(context).queryPackage(PACKAGE_NAME, 0).orElse(false).get()

    fun isAvailable(context: Context): Boolean =
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                    .resolveActivity(context.packageManager) != null
}
