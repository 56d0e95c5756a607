/*
 * Runs a search against stored letters synchronously. load checks access first, then blocks on the
 * loader's cached read and calls the listener on the caller's thread before it returns.
 */
package ru.pelraro.logic.loader.repository

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.ContentResult
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.loader.DataListener
import ru.pelraro.logic.request.access.AccessChecker
import ru.pelraro.logic.request.loader.SearchMessageLoader

/**
 * Reads the letters of the app's database that a search finds, with no server behind it, once the
 * account's access is checked.
 */
class SearchAccessor(private val dataManager: CommonDataManager,
                     private val accessChecker: AccessChecker<MailboxSearch>) : LocalRepository<MailboxSearch, ContentResult<MailMessage>> {

    private val loader = SearchMessageLoader(dataManager)

    override fun load(accessHolder: AccessHolder, id: MailboxSearch, applyParams: Boolean, limit: Int, listener: DataListener<ContentResult<MailMessage>>) {
        // If the check throws, the exception leaves load and the listener is never called.
        accessChecker.checkAccess(accessHolder, dataManager.mailboxContext.profile)
        // get() waits for the read to finish, and the count is asked for only after that.
        listener.onDataLoaded(ContentResult(loader.loadFromCache(accessHolder, id, limit).get(), loader.countMessages(accessHolder, id)))
    }
}
