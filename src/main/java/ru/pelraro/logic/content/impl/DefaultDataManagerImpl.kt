package ru.pelraro.logic.content.impl

import android.content.Context
import android.net.Uri
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.data.cache.MailCache
import ru.pelraro.data.cmd.server.CombinedRequestCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.logic.cmd.reminder.ChangeSnoozeSyncCommand
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.ContentResult
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.loader.DataSource2
import ru.pelraro.logic.loader.DataSourceFactory
import ru.pelraro.logic.usecase.MailItemsUseCase
import ru.pelraro.logic.usecase.MailItemsUseCaseImpl
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandObserver
import ru.pelraro.utils.Locator
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The data manager of the app: the accounts stored in the database, the current one (the first
 * until another is chosen) and its mail.
 */
class DefaultDataManagerImpl(context: Context) : CommonDataManager {

    private val applicationContext: Context = context.applicationContext
    private val db: DatabaseHelper by lazy { Locator.locate(applicationContext, DatabaseHelper::class.java) }
    private val mailCache: MailCache by lazy { MailCache(db) { mailboxContext?.profile?.login } }
    @Volatile
    private var currentContext: MailboxContext? = null
    private val resourceObservers = CopyOnWriteArrayList<Pair<Set<String>, Runnable>>()
    private val metaThreads: MetaThreadManager by lazy { MetaThreadManager(db) }
    private val accessorFactory = AccessorFactory()
    @Volatile
    private var currentFolderId = MailBoxFolder.FOLDER_ID_INBOX

    override fun getMailboxContext(): MailboxContext? {
        val current = currentContext
        if (current != null && mailboxProfiles.any { it.login == current.profile.login }) {
            return current
        }
        return getFirstAccount()?.let { FolderDataManager(it) }.also { currentContext = it }
    }

    override fun setCurrentAccount(profile: MailboxProfile) {
        if (currentContext?.profile?.login != profile.login) {
            currentContext = FolderDataManager(profile)
        }
    }

    fun getFirstAccount(): MailboxProfile? = mailboxProfiles.firstOrNull()

    override fun getMailboxProfiles(): List<MailboxProfile> = db.getDao(MailboxProfile::class.java).queryForAll()

    override fun getCache() = mailCache

    override fun getMessagesCount(login: String): Int = db.foldersDaoOf().queryForEq("account", login).sumOf { it.messagesCount }

    override fun getLogin(): String? = mailboxContext?.profile?.login

    override fun getMetaThreadManager() = metaThreads

    override fun getCurrentFolderId() = currentFolderId

    override fun setCurrentFolderId(folderId: Long) {
        currentFolderId = folderId
    }

    /** The sources are made anew for each list, so that each follows the configuration of its time. */
    private fun sources() = DataSourceFactory(applicationContext, this, accessorFactory)

    override fun getMessageListUseCase(accessHolder: AccessHolder, folderId: Long, metaThreadAllowed: Boolean) =
            useCase(accessHolder, sources().createMessageSource(), folderId)

    override fun getThreadRepresentationListUseCase(accessHolder: AccessHolder, folderId: Long, metaThreadAllowed: Boolean) =
            useCase(accessHolder, sources().createThreadSource(), folderId)

    override fun getMessageListInThreadUseCase(accessHolder: AccessHolder, threadId: String, metaThreadAllowed: Boolean) =
            useCase(accessHolder, sources().createMessageByIdSource(), threadId)

    override fun getSearchMessagesUseCase(accessHolder: AccessHolder, search: MailboxSearch, metaThreadAllowed: Boolean, withLocalResult: Boolean) =
            useCase(accessHolder, sources().createSearchSource(), search, withLocalResult)

    private fun <ID, T> useCase(accessHolder: AccessHolder, source: DataSource2<ID, ContentResult<T>>, id: ID,
                                showLocalFirst: Boolean = true): MailItemsUseCase<ID, ContentResult<T>> =
            MailItemsUseCaseImpl(this, accessHolder, source, id, PAGE_SIZE, { it.items.size }, { it.count }, showLocalFirst)

    override fun findFolderById(accessHolder: AccessHolder, folderId: Long, profile: MailboxProfile?): MailBoxFolder? {
        val login = (profile ?: mailboxContext?.profile)?.login ?: return null
        return db.foldersDaoOf().queryBuilder().where().eq("account", login).and().eq("_id", folderId).queryForFirst()
    }

    override fun getFolder(accessHolder: AccessHolder, folderId: Long): MailBoxFolder? = findFolderById(accessHolder, folderId, null)

    override fun getThread(accessHolder: AccessHolder, threadId: String): MailThread? {
        val login = mailboxContext?.profile?.login ?: return null
        return db.threadsDaoOf().queryBuilder().where().eq("account", login).and().eq("_id", threadId).queryForFirst()
    }

    @Throws(AccessibilityException::class)
    override fun getRealFolders(accessHolder: AccessHolder): List<MailBoxFolder> {
        val login = mailboxContext?.profile?.login ?: throw AccessibilityException("No account")
        return db.foldersDaoOf().queryForEq("account", login)
    }

    override fun notifyResourceChanged(uri: Uri) {
        UpdateNotifier.from(applicationContext).notifyUpdated()
        val type = "vnd.android.cursor.dir/vnd.${uri.authority}.${uri.pathSegments[0]}"
        for ((keys, observer) in resourceObservers) {
            if (type in keys) {
                CommandContext.mainThread().execute(observer)
            }
        }
    }

    override fun notifyFolderRefreshed(folderId: Long) {
        notifyResourceChanged(Uri.parse("content://com.my.mailbox.content/${MailBoxFolder.TABLE_NAME}/${Uri.encode(login)}/$folderId"))
    }

    override fun notifyThreadRefreshed(threadId: String) {
        notifyResourceChanged(MailMessage.getContentUri(login))
    }

    override fun addResourceObserver(accessKeys: Array<String>, observer: Runnable) {
        resourceObservers.add(accessKeys.toSet() to observer)
    }

    override fun removeResourceObserver(observer: Runnable) {
        resourceObservers.removeAll { it.second === observer }
    }

    override fun setRemindTime(messageId: String, time: Long) = changeSnooze(messageId, time, false)

    override fun removeReminder(messageId: String) = changeSnooze(messageId, 0L, true)

    private fun changeSnooze(messageId: String, time: Long, needRemove: Boolean) {
        val mailboxContext = mailboxContext ?: return
        ChangeSnoozeSyncCommand(applicationContext, mailboxContext, messageId, time, needRemove)
                .execute(Locator.locate(applicationContext, ArbiterContext::class.java))
    }

    override fun runCommand(command: BaseMailCommand<*, *>, observer: CommandObserver) {
        command.execute(Locator.locate(applicationContext, ArbiterContext::class.java))
                .observe(CommandContext.mainThread(), object : Command2.CommandCallback<Any?> {
                    override fun onDone(result: Any?) = observer.onCommandExecuted(command as BaseMailCommand<*, Any?>, result)
                    override fun onError(e: Exception) = onDone(null)
                    override fun onCancelled() {}
                })
    }

    override fun runObservedCommand(command: CombinedRequestCommand, observer: CommandObserver, commandObserver: CommandObserver) {
        command.addObserver(commandObserver)
        runCommand(command, observer)
    }

    companion object {
        /** How many items a list brings from the server at a time. */
        private const val PAGE_SIZE = 60
    }

    /**
     * Hands a request's end to its callback adapter on the main thread, unless the request was
     * cancelled or made for an account that is no longer the current one.
     */
    class ResultCallback(private val accessHolder: AccessHolder,
                         private val profile: MailboxProfile?,
                         private val dataManager: CommonDataManager,
                         private val callback: ContentCallbackAdapter<*>) : CommandObserver {

        override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
            if (!command.isCancelled && dataManager.mailboxContext?.profile?.login == profile?.login) {
                callback.onCommandComplete(command)
            }
        }
    }
}
