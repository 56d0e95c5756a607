/*
 * Each constant carries its own test, given a context, of whether its kind of connection exists
 * right now.
 */
package ru.pelraro.util.connection_class

import android.content.Context
import android.net.ConnectivityManager

/** A kind of connection that work may require. */
enum class ConnectionType {
    /** A network that is connected now, not one still connecting. */
    REAL_CONNECTION {
        @Suppress("DEPRECATION")
        override fun isAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network, or one not yet connected, gives false, since a null result never
            // equals true.
            return manager.activeNetworkInfo?.isConnected == true
        }
    };

    abstract fun isAvailable(context: Context): Boolean
}
