/*
 * Wraps one MailApiHostProvider made at construction and hands each builder to it, so the
 * parameters are appended to the caller's Uri.Builder in place.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import android.net.Uri
import ru.pelraro.serverapi.MailApiHostProvider

/** The query parameters that tell the mail API's hosts the app's platform, as the app's server requests carry them. */
class PlatformParamsCommand(context: Context) {

    private val hostProvider = MailApiHostProvider(context)

    fun getPlatformSpecificParams(builder: Uri.Builder) {
        hostProvider.getPlatformSpecificParams(builder)
    }
}
