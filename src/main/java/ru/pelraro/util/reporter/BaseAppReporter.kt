/*
 * Subclasses expose a Builder that gathers a message and a Period, then shows them as a Toast on
 * the reporter's context.
 */
package ru.pelraro.util.reporter

import android.content.Context
import android.support.annotation.StringRes
import android.widget.Toast

/** Tells the user something that happened away from any screen, as a toast shown for a period. */
abstract class BaseAppReporter(protected val context: Context) {

    /**
     * Each period holds the Toast duration constant passed to makeText.
     */
    enum class Period(val toastLength: Int) {
        SHORT(Toast.LENGTH_SHORT),
        LONG(Toast.LENGTH_LONG)
    }

    inner class Builder {
        private var message: String? = null
        private var period = Period.SHORT

        fun withMessage(message: String) = apply { this.message = message }

        fun withResText(@StringRes text: Int) = withMessage(context.getString(text))

        fun withPeriod(period: Period) = apply { this.period = period }

        /**
         * Returns the same builder, so build().show() and show() behave alike.
         */
        fun build() = this

        fun show() {
            Toast.makeText(context, message, period.toastLength).show()
        }
    }
}
