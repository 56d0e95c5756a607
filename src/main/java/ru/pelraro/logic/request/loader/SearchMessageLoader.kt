package ru.pelraro.logic.request.loader

import android.text.TextUtils
import ru.pelraro.data.cache.Column
import ru.pelraro.data.cache.Columns
import ru.pelraro.data.cache.Query
import ru.pelraro.data.cache.SelectQuery
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.CacheSearchVisitor
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.ValueCommand

class SearchMessageLoader(private val dataManager: CommonDataManager) : ContainerLoader<MailboxSearch, MailMessage> {
    override fun loadFromCache(accessHolder: AccessHolder,
                               containerId: MailboxSearch, pageSize: Int): Command2<List<MailMessage>> {
        var messages: List<MailMessage> = emptyList()
        val mailboxContext = dataManager.mailboxContext
        val login = mailboxContext.profile.login

        // The visitor turns the search into a query builder. The account condition built from
        // login counts as one of its default conditions.
        val queryBuilder = containerId.acceptVisitor(CacheSearchVisitor(login)).queryBuilder

        // This may throw AccessibilityException before any cache read happens.
        applyFolderRestrictions(accessHolder, queryBuilder)

        // the cache is queried only when the query has more than its default conditions
        val query = queryBuilder.limit(pageSize).build() as Query<Column<*, *>>
        if (isComplexQuery(query)) {
            messages = dataManager.cache
                    .mailHeadersCache.select(query) as List<MailMessage>
        }
        return ValueCommand(messages)
    }

    @Throws(AccessibilityException::class)
    private fun applyFolderRestrictions(accessHolder: AccessHolder,
                                        queryBuilder: SelectQuery.Builder) {
        val mailboxContext = dataManager.mailboxContext
        val allFolders = dataManager.getRealFolders(accessHolder)

        for (folder in allFolders) {
            val folderId = folder.id
            val folderLoginParams = mailboxContext.getFolderLoginParams(folderId)
            // A restricted folder is excluded when it has no login params, or when a password is
            // stored for it. It stays searchable only when params exist with an empty password.
            if (folder.isAccessRestricted &&
                    (folderLoginParams == null || !TextUtils.isEmpty(folderLoginParams.password))) {
                queryBuilder.exclude(Columns.FOLDER, folder.id)
            }
        }
    }

    /**
     * Counts above 1 for equal and exclude conditions mean the base conditions alone do not count
     * as a real search. Any include or like condition qualifies on its own.
     */
    private fun isComplexQuery(query: Query<Column<*, *>>) = query.equalConditions().size > 1 ||
            query.includeConditions().size > 0 ||
            query.likeConditions().size > 0 ||
            query.excludeConditions().size > 1

    override fun countMessages(accessHolder: AccessHolder, containerId: MailboxSearch): Int {
        // The server reported 0 but items are already loaded, so the count is padded by 10. For
        // example, 25 loaded items give 35, which leaves room for another page.
        return if (containerId.serverItemsCount == 0 && containerId.loadedItemsCount > 0) {
            containerId.loadedItemsCount + 10
        } else if (!containerId.isInitialized) {
            -1
        } else {
            containerId.serverItemsCount
        }
    }
}
