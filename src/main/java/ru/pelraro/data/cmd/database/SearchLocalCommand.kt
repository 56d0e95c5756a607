/*
 * Turns the search into a query through a CacheSearchVisitor bound to the account, and runs it
 * through MessagesCache over the letters DAO.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cache.MessagesCache
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.CacheSearchVisitor
import ru.pelraro.logic.cmd.LoadMailsParams

/** Counts the account's stored letters that a search finds. */
class SearchLocalCommand(context: Context, params: LoadMailsParams<MailboxSearch>)
    : DatabaseCommand<LoadMailsParams<MailboxSearch>, MailMessage, Any?>(context, MailMessage::class.java, params) {

    override fun request(dao: Dao<MailMessage, Any?>): AsyncDbHandler.CommonResponse<MailMessage, Any?> {
        val query = params.containerId.acceptVisitor(CacheSearchVisitor(params.account)).queryBuilder.build()
        // Only the size of the selected list is kept, so the response carries a count and no
        // letters.
        return AsyncDbHandler.CommonResponse(MessagesCache(dao).select(query).size)
    }
}
