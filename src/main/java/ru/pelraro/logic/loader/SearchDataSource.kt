/*
 * A MailDataSource keyed by a MailboxSearch query. Local loads, first-page server loads and access
 * keys come unchanged from the base class. Only paged server loading is replaced: it runs the
 * search's database and server commands together under an observer instead of using
 * LocalLoadCommand.
 */
package ru.pelraro.logic.loader

import android.content.Context
import ru.pelraro.data.cmd.server.CombinedRequestCommand
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.cmd.server.ServerRequestCommand
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.ContentCallbackAdapter
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl
import ru.pelraro.logic.loader.repository.LocalRepository
import ru.pelraro.logic.request.access.AccessChecker
import ru.pelraro.logic.loading.commands.LoadCommandFactory
import ru.pelraro.logic.sync.strategies.ServerStrategy

/**
 * Passes every dependency straight to MailDataSource and adds no state of its own.
 */
class SearchDataSource<R>(context: Context,
                          dataManager: CommonDataManager,
                          accessChecker: AccessChecker<MailboxSearch>,
                          localRepository: LocalRepository<MailboxSearch, R>,
                          serverStrategy: ServerStrategy<MailboxSearch>,
                          databaseStrategy: LoadCommandFactory<MailboxSearch>
) : MailDataSource<MailboxSearch, R>(context, dataManager, accessChecker, localRepository, serverStrategy, databaseStrategy) {

    /**
     * Called with the search query as the key. Completion is handled by the observer from
     * createSyncListener, not by a completion override on the callback.
     */
    override fun loadPagedFromServer(accessHolder: AccessHolder,
                                     queryParam: MailboxSearch,
                                     requestInitiator: RequestInitiator,
                                     offset: Int,
                                     limit: Int,
                                     callback: DataManager.AccessCallback<DataManager.LoadResult>
    ) {
        val mailboxContext = dataManager.mailboxContext
        val profile = mailboxContext.profile

        // Checks access with the holder and profile only. The query is not passed to the checker,
        // unlike the id in the base class.
        accessChecker.checkAccess(accessHolder, profile)

        val requestLimit = if (limit > 0) limit else 60
        // The offset is kept, so offset 60 with limit 0 asks for 60 results starting at position
        // 60.
        val params = LoadMailsParams(mailboxContext, queryParam, offset, requestLimit)
        // The strategy is called with false as its third argument, where the base class passes
        // true, and the command is wrapped in ServerRequestCommand for the identity check in the
        // observer.
        val serverCommand = ServerRequestCommand(context, mailboxContext, serverStrategy.createCommand(params, requestInitiator, false))
        val dbCommand = databaseStrategy.createCommand(params)
        // The database and server parts run together. The observer sends a successful database
        // response to databaseStrategy.onResult.
        val cmd = CombinedRequestCommand(dbCommand, serverCommand)
        val cb = ContentCallbackAdapter<DataManager.LoadResult>(dataManager, callback)
        val req = DefaultDataManagerImpl.ResultCallback(accessHolder, profile, dataManager, cb)
        // needsSync false is passed to onCommandResult when the server part of the search
        // finishes.
        val cmdObserver = createSyncListener(cmd, dbCommand, serverCommand, params, false)
        dataManager.runObservedCommand(cmd, req, cmdObserver)
    }
}
