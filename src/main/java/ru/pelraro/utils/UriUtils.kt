/*
 * Rebuilds uri with its query merged with the query of params, and keeps every value of a repeated
 * name.
 */
package ru.pelraro.utils

import android.net.Uri

object UriUtils {

    /** The uri with the query parameters of params added; a parameter both give takes the value params gives. */
    @JvmStatic
    fun mergeQueryParameters(uri: Uri, params: Uri): Uri {
        val builder = uri.buildUpon().clearQuery()
        // Keeps only the parameters of uri that params lacks, with all their values in order, and
        // then appends the parameters of params; so ?a=1&b=2 merged with ?b=9&c=3 gives
        // ?a=1&b=9&c=3.
        uri.queryParameterNames.filter { params.getQueryParameter(it) == null }.forEach { name ->
            uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        params.queryParameterNames.forEach { name ->
            params.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        return builder.build()
    }
}
