/*
 * Writes the answered search's text and its server item count into a private shared preferences
 * file. Each save overwrites the previous pair under the same two keys.
 */
package ru.pelraro.logic.content.impl

import android.content.Context
import ru.pelraro.data.entities.MailboxSearch

/** The last search the server answered: its text and how many letters the server found. */
class SearchResultHolder(private val search: MailboxSearch) {

    fun save(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("text", search.searchText)
                .putInt("server_items_count", search.serverItemsCount)
                .apply()
    }

    companion object {
        private const val PREFS = "server_search_result"
    }
}
