/*
 * Starts a query builder bound to the account and adds conditions from a search passed in through
 * visit. It returns itself, so the caller can read queryBuilder afterward.
 */
package ru.pelraro.logic.cmd

import android.text.TextUtils
import ru.pelraro.data.cache.Columns
import ru.pelraro.data.cache.SelectQuery
import ru.pelraro.data.entities.MailboxSearch

/**
 * Turns a search into a query of the account's cached letters. Its default condition, the account,
 * matches every letter; the search's text adds a condition on the subject or the text, its dates one
 * on the letter's date.
 */
class CacheSearchVisitor(login: String) : MailboxSearch.Visitor<CacheSearchVisitor> {

    val queryBuilder: SelectQuery.Builder = SelectQuery.Builder(Columns.ACCOUNT, login)

    override fun visit(search: MailboxSearch): CacheSearchVisitor {
        // Empty or null text adds no text condition.
        if (!TextUtils.isEmpty(search.searchText)) {
            queryBuilder.like(Columns.SUBJECT, search.searchText).like(Columns.SNIPPET, search.searchText)
        }
        if (search.dateFrom != null || search.dateTo != null) {
            // Either bound may be null, which leaves that end open. For example, dateFrom set and
            // dateTo null gives a range from dateFrom's milliseconds upward.
            queryBuilder.range(Columns.DATE, search.dateFrom?.time, search.dateTo?.time)
        }
        return this
    }
}
