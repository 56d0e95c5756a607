/*
 * Each get call builds a new reporter on the application context; both builder methods hand back a
 * fresh toast Builder.
 */
package ru.pelraro.util.reporter

import android.content.Context

/** The app's reporter: notices that outlive the screen that caused them. */
class AppReporter private constructor(context: Context) : BaseAppReporter(context) {

    fun getNotificationReporter() = Builder()

    /** A notice for the user of the screen. */
    fun message() = Builder()

    companion object {
        @JvmStatic
        fun get(context: Context) = AppReporter(context.applicationContext)
    }
}
