/*
 * Loads one kind of mail content from local storage or from the server. Every public entry point
 * first calls accessChecker.checkAccess with the holder and the current profile. Local loads then
 * go straight to the repository. Server loads build LoadMailsParams, then make a server command
 * from the sync strategy and a local command from the database factory. Both run together through
 * the data manager, and the results are sent back to the two strategies. Paged loads wrap the pair
 * in LocalLoadCommand and tell the sync strategy once the command completes.
 */
package ru.pelraro.logic.loader

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.server.CombinedRequestCommand
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.cmd.server.ServerRequestCommand
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.LocalLoadCommand
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.ContentCallbackAdapter
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl
import ru.pelraro.logic.loader.repository.LocalRepository
import ru.pelraro.logic.request.access.AccessChecker
import ru.pelraro.logic.loading.commands.LoadCommandFactory
import ru.pelraro.logic.sync.strategies.ServerStrategy
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandObserver

/**
 * Open so that SearchDataSource can replace the paged server flow. ID is the key type each part is
 * typed on, and R is what the local repository delivers to listeners.
 */
open class MailDataSource<ID, out R>(val context: Context,
                                     val dataManager: CommonDataManager,
                                     val accessChecker: AccessChecker<ID>,
                                     private val localRepository: LocalRepository<ID, R>,
                                     val serverStrategy: ServerStrategy<ID>,
                                     val databaseStrategy: LoadCommandFactory<ID>
) : DataSource2<ID, R> {

    /**
     * The repository load runs only after checkAccess returns. applyParams and limit are passed to
     * the repository unchanged.
     */
    override fun loadLocal(accessHolder: AccessHolder, id: ID, applyParams: Boolean, limit: Int, listener: DataListener<R>) {
        accessChecker.checkAccess(accessHolder, dataManager.mailboxContext.profile, id)

        localRepository.load(accessHolder, id, applyParams, limit, listener)
    }

    /**
     * Always loads from offset 0, the first page. Progress and results reach the caller through
     * callback, wrapped for the data manager.
     */
    override fun loadFromServer(accessHolder: AccessHolder,
                                id: ID,
                                requestInitiator: RequestInitiator,
                                limit: Int,
                                callback: DataManager.AccessCallback<DataManager.LoadResult>
    ) {
        val mailboxContext = dataManager.mailboxContext
        val profile = mailboxContext.profile

        accessChecker.checkAccess(accessHolder, profile, id)

        // a non-positive limit falls back to the default page size
        val requestLimit = if (limit > 0) limit else 60
        // For example, limit 0 gives a request for 60 items from offset 0. The last two flags tell
        // whether the user started the request and whether the current folder has new mail.
        val params = LoadMailsParams(mailboxContext, id, 0, requestLimit, isUserInitiated(requestInitiator), hasNewEmails())
        // The strategy's raw command is wrapped in ServerRequestCommand, and that wrapper is the
        // object the observer compares by identity.
        val serverCommand = ServerRequestCommand(context, mailboxContext, serverStrategy.createCommand(params, requestInitiator, true))
        val dbCommand = databaseStrategy.createCommand(params)
        // The database and server commands run as one unit. The observer receives the result of
        // each part separately.
        val cmd = CombinedRequestCommand(dbCommand, serverCommand)

        val cb = ContentCallbackAdapter<DataManager.LoadResult>(dataManager, callback)
        val req = DefaultDataManagerImpl.ResultCallback(accessHolder, profile, dataManager, cb)
        // needsSync is true here, so the server strategy is told a sync is wanted when its command
        // finishes.
        val cmdObserver = createSyncListener(cmd, dbCommand, serverCommand, params, true)
        dataManager.runObservedCommand(cmd, req, cmdObserver)
    }

    /**
     * Builds an observer that routes each finished command to the matching strategy. It sends
     * results to the server strategy for the given sync command and to the database factory for
     * database commands.
     */
    protected fun createSyncListener(baseCommand: BaseMailCommand<*, *>,
                                     localCommand: BaseMailCommand<*, *>,
                                     syncCommand: BaseMailCommand<*, *>,
                                     params: LoadMailsParams<ID>,
                                     needsSync: Boolean): CommandObserver {
        return object : CommandObserver {
            override fun <T> onCommandExecuted(cmd: BaseMailCommand<*, T>, result: T) {
                when {
                    // If the combined command or the finished part was cancelled, neither strategy
                    // hears about the result.
                    baseCommand.isCancelled || cmd.isCancelled -> return
                    // Compared by identity: only the exact server command built for this request
                    // triggers onCommandResult.
                    cmd === syncCommand -> serverStrategy.onCommandResult(params, syncCommand, needsSync)
                    // A database result reaches databaseStrategy.onResult only if it is a
                    // CommonResponse with no error. Any other database result is dropped.
                    cmd is DatabaseCommand<*, *, *> -> if ((result is AsyncDbHandler.CommonResponse<*, *>) && !result.hasError()) {
                        databaseStrategy.onResult(params, result)
                    }
                }
            }
        }
    }

    /**
     * Looks up the meta thread for the data manager's current folder, not the requested id. It is
     * true only when that thread exists and its newEmailsCount is above zero.
     */
    private fun hasNewEmails(): Boolean {
        val unwrappedLogin = dataManager.login ?: ""
        val metaThread = dataManager.metaThreadManager.findMetaThread(unwrappedLogin, dataManager.currentFolderId)
        return metaThread != null && metaThread.newEmailsCount > 0
    }

    /**
     * Unlike loadFromServer, this passes the caller's offset through and builds params without the
     * user-initiated and new-email flags.
     */
    override fun loadPagedFromServer(accessHolder: AccessHolder, id: ID, requestInitiator: RequestInitiator, offset: Int, limit: Int, callback: DataManager.AccessCallback<DataManager.LoadResult>) {
        val mailboxContext = dataManager.mailboxContext
        val profile = mailboxContext.profile

        accessChecker.checkAccess(accessHolder, profile, id)

        val requestLimit = if (limit > 0) limit else 60
        val params = LoadMailsParams(mailboxContext, id, offset, requestLimit)
        val syncCommand = serverStrategy.createCommand(params, requestInitiator, true)
        val localCommand = databaseStrategy.createCommand(params)
        // LocalLoadCommand takes the raw strategy command, not a ServerRequestCommand wrapper, and
        // no observer is attached.
        val cmd = LocalLoadCommand(context, mailboxContext, localCommand, syncCommand)
        val cb = object : ContentCallbackAdapter<DataManager.LoadResult>(dataManager, callback) {
            override fun onCommandComplete(command: BaseMailCommand<*, *>) {
                super.onCommandComplete(command)

                // Runs after the base callback handles completion. needsSync is always false for
                // paged loads.
                serverStrategy.onCommandResult(params, syncCommand, false)
            }
        }

        val req = DefaultDataManagerImpl.ResultCallback(accessHolder, profile, dataManager, cb)
        dataManager.runCommand(cmd, req)
    }

    /**
     * Compared by identity. Only STANDARD and MANUAL count as user-initiated, and any other
     * initiator gives false.
     */
    private fun isUserInitiated(initiator: RequestInitiator): Boolean = (initiator === RequestInitiator.STANDARD
            || initiator === RequestInitiator.MANUAL)

    /**
     * The access keys are the MIME types of the database command factory, so they differ from
     * source to source.
     */
    override fun getAccessKeys(): Array<String> = databaseStrategy.getMimeTypes()
}
