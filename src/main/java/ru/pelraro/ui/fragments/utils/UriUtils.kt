/*
 * Checks whether a URI string points at something that currently exists, and merges the query
 * parameters of two URIs. isUriAvailable parses the string and dispatches on its scheme. A file
 * URI is checked on disk. A content URI is checked by querying the content resolver for a single
 * column and testing whether a first row comes back. Any other scheme, including none, counts as
 * unavailable.
 */
package ru.pelraro.ui.fragments.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.DocumentsContract
import java.io.File

class UriUtils {
    companion object {
        @JvmStatic
        fun isUriAvailable(context: Context, uriString : String) : Boolean {
            val parsedUri = Uri.parse(uriString)
            return checkUri(context, parsedUri)
        }

        /** The URI with the query parameters of params added after its own. */
        @JvmStatic
        fun appendParams(uri: Uri, params: Uri): Uri = uri.buildUpon().apply {
            // Every value of a repeated name is kept in order: for uri "x?a=0" and params
            // "?a=1&a=2&b=3" the result is "x?a=0&a=1&a=2&b=3".
            params.queryParameterNames.forEach { name -> params.getQueryParameters(name).forEach { appendQueryParameter(name, it) } }
        }.build()

        private fun checkUri(context: Context, uri: Uri): Boolean {
            // A URI without a scheme has a null scheme here and falls into the else branch,
            // returning false.
            when (uri.scheme) {
                "file" ->
                    return File(uri.path).exists()
                "content" ->
                    return with(context.contentResolver) {
                        // Document URIs are probed through the document id column, and all other
                        // content URIs through the _ID column.
                        if (DocumentsContract.isDocumentUri(context, uri)) {
                            checkDocumentId(this, uri)
                        } else checkIdColumn(this, uri)
                    }
                else ->
                    return false
            }
        }

        private fun checkDocumentId(contentResolver: ContentResolver, uri: Uri): Boolean {
            return checkColumn(contentResolver, uri, DocumentsContract.Document.COLUMN_DOCUMENT_ID)
        }

        private fun checkIdColumn(contentResolver: ContentResolver, uri: Uri): Boolean {
            return checkColumn(contentResolver, uri, BaseColumns._ID)
        }

        private fun checkColumn(
            contentResolver: ContentResolver,
            uri: Uri,
            columnName: String
        ): Boolean {
            val cursor: Cursor? = contentResolver.query(uri, arrayOf(columnName), null, null, null)
            // A null cursor and an empty cursor both give false, so the URI is available only when
            // the provider returns at least one row.
            val exists = cursor?.moveToFirst() ?: false
            // The cursor is closed before returning, whatever the result.
            cursor?.close()
            return exists
        }
    }
}
