/*
 * from gathers, on every call, the configuration server's host (the preference over the built-in
 * default), the version name, the build type, the locale, the device's ANDROID_ID and a user-agent
 * line, for the configuration requests.
 */
package ru.pelraro.config

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import com.my.mail.R

/** What the app tells the configuration server about itself, and where that server is. */
object ConfigParams {

    /** The preference that names the configuration server; the string resource config_host is its default. */
    const val HOST_PREFERENCE = "config_host"

    class Params(
        val host: String,
        val appVersion: String,
        val buildType: String,
        val locale: String,
        val deviceId: String,
        val userAgent: String
    )

    @JvmStatic
    fun from(context: Context): Params {
        val host = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(HOST_PREFERENCE, null) ?: context.getString(R.string.config_host)
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        /**
         * versionName can be null; the version code is then used as text, e.g. 42 becomes "42".
         */
        val appVersion = packageInfo.versionName ?: packageInfo.versionCode.toString()
        /**
         * The build type follows the installed app's debuggable flag.
         */
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        /**
         * ANDROID_ID may be null, and the device id is then empty.
         */
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        return Params(
            host,
            appVersion,
            if (debuggable) "debug" else "release",
            context.resources.configuration.locale.toString(),
            deviceId,
            context.getString(R.string.app_name) + "/" + appVersion + " (Android " + Build.VERSION.RELEASE + ")")
    }
}
