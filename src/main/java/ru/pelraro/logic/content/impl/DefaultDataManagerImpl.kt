/*
 * Implements the data manager over the app's ORMLite database, the system account manager and
 * server commands. The current account lives in a volatile context that getMailboxContext checks
 * against the stored profiles on every call, falling back to the first profile, so most methods
 * start from loginOrThrow or mailboxOrThrow. Local edits go straight to the database with change
 * bits, are announced through notifyResourceChanged, and are then sent by commands. Every command
 * goes through runCommand, which runs it on the arbiter and reports on the main thread. Listener
 * and observer lists are copy-on-write, so they may change while they are being walked.
 */
package ru.pelraro.logic.content.impl

import android.content.Context
import android.net.Uri
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cache.MailCache
import ru.pelraro.data.cmd.database.action.AccountDataDeleter
import ru.pelraro.data.cmd.server.CombinedRequestCommand
import ru.pelraro.data.cmd.server.GetCloudInfoCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.SendMessagePersistParamsImpl
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.data.transport.HttpTransport
import ru.pelraro.logic.cmd.reminder.ChangeSnoozeSyncCommand
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.ContentResult
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.FolderLoginParams
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.logic.loader.DataSource2
import ru.pelraro.logic.payments.RequestPaymentMetaUpdateCommandGroup
import ru.pelraro.logic.payments.SavePaymentMetaInDatabaseCommandGroup
import ru.pelraro.logic.loader.DataSourceFactory
import ru.pelraro.logic.usecase.MailItemsUseCase
import ru.pelraro.logic.usecase.MailItemsUseCaseImpl
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandObserver
import ru.pelraro.mailbox.cmd.ValueCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.serverapi.MailCommandStatus
import ru.pelraro.utils.Locator
import ru.pelraro.logic.ads.AdsManager
import ru.pelraro.logic.ads.AdsManagerProvider
import ru.pelraro.logic.content.ListenerHolder
import ru.pelraro.logic.sync.SyncManager
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import android.accounts.Account
import android.accounts.AccountManager
import ru.pelraro.data.cmd.server.DownloadFileCmd
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.logic.cmd.AddContactRequest
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd
import ru.pelraro.logic.cmd.MoveMessagesCommand
import ru.pelraro.logic.cmd.MarkReadRequest
import ru.pelraro.logic.cmd.MarkUnreadRequest
import ru.pelraro.data.cmd.server.ServerRequestCommand
import ru.pelraro.logic.cmd.MarkFlaggedRequest
import ru.pelraro.data.cmd.database.threads.move.MoveThreadsDbCmd
import ru.pelraro.util.ServiceLocator
import ru.pelraro.logic.content.ContactData
import ru.pelraro.logic.content.ParsedAddress
import ru.pelraro.logic.content.MetaTaxi
import ru.pelraro.logic.plates.taxi.TaxiResult
import ru.pelraro.logic.sync.ResolveTaxiAddressCommand
import ru.pelraro.logic.content.ProgressDetachable
import ru.pelraro.logic.content.callbacks.LoadCallback
import ru.pelraro.util.TrustedUrlChecker
import java.io.File
import ru.pelraro.data.cmd.fs.CopyFileCommand

/**
 * The data manager of the app: the accounts stored in the database, the current one (the first
 * until another is chosen) and its mail.
 */
class DefaultDataManagerImpl(context: Context) : CommonDataManager {

    /**
     * The application context is kept instead of the one passed in, so an activity given here
     * isn't held for the manager's lifetime.
     */
    private val applicationContext: Context = context.applicationContext
    /**
     * Located on first use, so the constructor touches no database.
     */
    private val db: DatabaseHelper by lazy { Locator.locate(applicationContext, DatabaseHelper::class.java) }
    /**
     * The cache asks this lambda for the login each time, so it follows account switches; each ask
     * goes through getMailboxContext and reads the stored profiles.
     */
    private val mailCache: MailCache by lazy { MailCache(db) { mailboxContext?.profile?.login } }
    @Volatile
    private var currentContext: MailboxContext? = null
    /**
     * Each entry pairs the resource types an observer asked for with the observer; the same
     * runnable may appear in several entries.
     */
    private val resourceObservers = CopyOnWriteArrayList<Pair<Set<String>, Runnable>>()
    private val metaThreads: MetaThreadManager by lazy { MetaThreadManager(db) }
    /**
     * Shared by every DataSourceFactory that sources() builds, so a list's stored limit outlives
     * the factory that set it.
     */
    private val accessorFactory = AccessorFactory()
    /**
     * The listener lists skip duplicates through addIfAbsent and are walked without locks.
     */
    private val accountListeners = CopyOnWriteArrayList<DataManager.AccountChangeListener>()
    private val logoutListeners = CopyOnWriteArrayList<DataManager.LogoutListener>()
    private val mailboxListeners = CopyOnWriteArrayList<DataManager.MailboxListener>()
    /**
     * One preferences file serves all accounts; every key ends in the login, so accounts don't
     * share flags.
     */
    private val preferences by lazy { applicationContext.getSharedPreferences("data_manager", Context.MODE_PRIVATE) }
    @Volatile
    private var currentFolderId = MailBoxFolder.FOLDER_ID_INBOX

    override fun getMailboxContext(): MailboxContext? {
        val current = currentContext
        // The held context stays current only while its login is still among the stored profiles.
        if (current != null && mailboxProfiles.any { it.login == current.profile.login }) {
            return current
        }
        // Otherwise the first stored profile becomes current, and the choice is stored even when
        // it is null; for example, with accounts a and b and a just deleted, b is returned. Unlike
        // setCurrentAccount, this switch fires no listener.
        return getFirstAccount()?.let { FolderDataManager(it) }.also { currentContext = it }
    }

    override fun setCurrentAccount(profile: MailboxProfile) {
        // Logins are compared, not profile objects, so setting the current login again fires no
        // listener and keeps the folder.
        if (currentContext?.profile?.login != profile.login) {
            val mailbox = FolderDataManager(profile)
            currentContext = mailbox
            currentFolderId = MailBoxFolder.FOLDER_ID_INBOX
            // The context is replaced before the listeners run, so they read the new account when
            // they ask.
            accountListeners.forEach { it.onCurrentAccountChanged(profile) }
            mailboxListeners.forEach { it.onMailboxChanged(mailbox) }
        }
    }

    /**
     * First in the order that queryForAll returns the rows.
     */
    fun getFirstAccount(): MailboxProfile? = mailboxProfiles.firstOrNull()

    /**
     * Reads every profile from the database on each call, and getMailboxContext calls it every
     * time too.
     */
    override fun getMailboxProfiles(): List<MailboxProfile> = db.getDao(MailboxProfile::class.java).queryForAll()

    override fun getCache() = mailCache

    /**
     * Sums the stored message counts of the login's folders; a login with no folders gives 0.
     */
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

    /**
     * Pages by the size of the list, and passes -1 where the other lists pass the result's count.
     */
    override fun getCommonMailListUseCase(accessHolder: AccessHolder, folderId: Long, metaThreadAllowed: Boolean) =
            MailItemsUseCaseImpl(this, accessHolder, sources().createCommandListSource(metaThreadAllowed), folderId, PAGE_SIZE, { it.size }, { -1 })

    /**
     * The shared builder: pages of PAGE_SIZE, with the loaded size read from the result's items
     * and the total from its count.
     */
    private fun <ID, T> useCase(accessHolder: AccessHolder, source: DataSource2<ID, ContentResult<T>>, id: ID,
                                showLocalFirst: Boolean = true): MailItemsUseCase<ID, ContentResult<T>> =
            MailItemsUseCaseImpl(this, accessHolder, source, id, PAGE_SIZE, { it.items.size }, { it.count }, showLocalFirst)

    /**
     * Throws only when no profile is stored at all, since the login comes from getMailboxContext,
     * which falls back to the first profile.
     */
    @Throws(AccessibilityException::class)
    private fun loginOrThrow() = activeLogin ?: throw AccessibilityException("No account")

    /**
     * Counts the current login's stored letters in the folder whose is_new is true; the login is
     * bound as a SelectArg.
     */
    override fun getUnreadCount(accessHolder: AccessHolder, folderId: Long): Long =
            db.messagesDaoOf().queryBuilder().where().eq("account", SelectArg(loginOrThrow())).and().eq("mFolder", folderId)
                    .and().eq("is_new", true).countOf()

    override fun getMessage(accessHolder: AccessHolder, messageId: String): MailMessage? =
            db.messagesDaoOf().queryBuilder().where().eq("account", SelectArg(loginOrThrow())).and().eq("_id", messageId).queryForFirst()

    override fun getRepresentation(accessHolder: AccessHolder, messageId: Long, folderId: Long): MailThreadRepresentation? {
        // Here the letter is looked up by its generated id column, not by _id as getMessage does.
        val message = db.messagesDaoOf().queryBuilder().where().eq("account", SelectArg(loginOrThrow())).and().eq("id", messageId).queryForFirst()
        // A missing letter, or a letter without a thread, gives null.
        val threadId = message?.mailThreadId ?: return null
        // All of the folder's representations are loaded, and the thread is matched in memory.
        return db.threadRepresDaoOf().queryForEq("folder_id", folderId).firstOrNull { it.mailThreadId == threadId }
    }

    /** Marks the letters read here, with the change bit, then tells the server. */
    override fun markFolderRead(accessHolder: AccessHolder, folderId: Long) {
        val login = loginOrThrow()
        val update = db.messagesDaoOf().updateBuilder()
        update.updateColumnValue("is_new", false)
        // ORing in the read bit keeps any other change bits still waiting on the row.
        update.updateColumnExpression("changes", "changes | ${MailMessage.CHANGE_READ}")
        // Only unread rows are updated, so letters that are already read aren't marked as changed
        // again.
        update.where().eq("account", SelectArg(login)).and().eq("mFolder", folderId).and().eq("is_new", true)
        update.update()
        val folders = db.foldersDaoOf().updateBuilder()
        folders.updateColumnValue("unread", 0).where().eq("account", SelectArg(login)).and().eq("_id", folderId)
        // The folder's unread counter is zeroed here without waiting for the server.
        folders.update()
        // Lists are told before the server hears of the change, so it shows at once; sendMarks
        // then sends it.
        notifyResourceChanged(MailMessage.getContentUri(login))
        sendMarks()
    }

    /** Moves the letters to the trash, on the server and then here; the trash itself is cleaned on the server, then here. */
    override fun deleteFolderMessages(accessHolder: AccessHolder, folderId: Long) {
        val login = loginOrThrow()
        val mailbox = mailboxOrThrow()
        // The trash is cleaned on the server in one command; any other folder sends a delete of
        // each stored letter id.
        val command = if (folderId == MailBoxFolder.FOLDER_ID_TRASH) {
            transport().getCleanFolderCommand(applicationContext, mailbox, folderId)
        } else {
            val ids = db.messagesDaoOf().queryBuilder().where().eq("account", SelectArg(login)).and().eq("mFolder", folderId).query().map { it.id }
            // An empty folder ends here: no command runs and no list is told.
            if (ids.isEmpty()) {
                return
            }
            mailbox.commandFactory.createDeleteCommand(applicationContext, mailbox, *ids.toTypedArray())
        }
        runCommand(command, object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                // On a failed or missing answer nothing changes here and no list is told.
                if (NetworkCommand.statusOK(result)) {
                    // Rows are removed here only for the trash; the letters of any other folder
                    // stay stored with their folder, and only the counters below are zeroed.
                    if (folderId == MailBoxFolder.FOLDER_ID_TRASH) {
                        val delete = db.messagesDaoOf().deleteBuilder()
                        delete.where().eq("account", SelectArg(login)).and().eq("mFolder", folderId)
                        delete.delete()
                    }
                    // the folder's letters are all gone from it
                    val folders = db.foldersDaoOf().updateBuilder()
                    folders.updateColumnValue("unread", 0).updateColumnValue("messages_count", 0)
                            .where().eq("account", SelectArg(login)).and().eq("_id", folderId)
                    folders.update()
                    notifyResourceChanged(MailMessage.getContentUri(login))
                }
            }
        })
    }

    override fun getMailboxProfile(login: String): MailboxProfile? = mailboxProfiles.firstOrNull { it.login == login }

    override fun logout(profile: MailboxProfile) {
        // The order is: the profile row first, then the references and folders, then the rest of
        // the account's data, then the system account. getMailboxContext stops returning the
        // account as soon as its row is gone.
        db.getDao(MailboxProfile::class.java).delete(profile)
        // the account's folders and their references go, and with them its letters and threads
        db.referencesDaoOf().deleteBuilder().apply { where().eq("account", SelectArg(profile.login)) }.delete()
        db.foldersDaoOf().deleteBuilder().apply { where().eq("account", SelectArg(profile.login)) }.delete()
        AccountDataDeleter(db).deleteAccountData(profile.login, true)
        AccountManager.get(applicationContext).removeAccountExplicitly(Account(profile.login, "com.my.mail"))
        // Clearing the context makes the next getMailboxContext fall back to the first remaining
        // profile; account listeners aren't told of that switch, only the logout listeners below.
        if (currentContext?.profile?.login == profile.login) {
            currentContext = null
            currentFolderId = MailBoxFolder.FOLDER_ID_INBOX
        }
        // Listeners run after the data is gone, so they see the account already removed.
        logoutListeners.forEach { it.onLogout(profile) }
    }

    override fun getOutdatedSendingMessages(): Command2<List<SendMessagePersistParamsImpl>> {
        // The configured period is in seconds: 3600 gives 3,600,000 ms, so letters whose send date
        // is more than an hour old are returned.
        val periodMillis = ConfigurationRepository.from(applicationContext).configuration.outdatedMailPeriod * 1000
        // Without an account an empty list is returned at once.
        val login = activeLogin ?: return ValueCommand(emptyList())
        // The query runs now, on the caller's thread, before the command is returned.
        return ValueCommand(db.getDao(SendMessagePersistParamsImpl::class.java).queryBuilder().where()
                .eq("account", SelectArg(login)).and().lt("send_date", System.currentTimeMillis() - periodMillis).query())
    }

    override fun onBonusWelcomeScreenShown() {
        // Nothing is recorded without a current account.
        activeLogin?.let { preferences.edit().putBoolean("bonus_welcome_shown_$it", true).apply() }
    }

    override fun onPrivacyAgreementChanged() {
        // Clears the synced flag of every stored profile, so each reads as unsynced until it is
        // set again.
        mailboxProfiles.forEach { setNewslettersStateSynced(it.login, false) }
    }

    /** No account's server offers the newsletters setting to the app. */
    override fun isNewslettersSupported(profile: MailboxProfile) = false

    override fun isNewslettersStateSynced(login: String) = preferences.getBoolean("newsletters_synced_$login", false)

    override fun setNewslettersStateSynced(login: String, synced: Boolean) {
        preferences.edit().putBoolean("newsletters_synced_$login", synced).apply()
    }

    /**
     * An account with no stored choice reads as subscribed (true).
     */
    override fun getNewslettersState(login: String) = preferences.getBoolean("newsletters_$login", true)

    override fun updateNewslettersState(holder: AccessHolder, login: String, state: Boolean,
                                        callback: DataManager.AccessCallback<DataManager.Callback>) {
        // Stored on the device only; success is reported without any server call.
        preferences.edit().putBoolean("newsletters_$login", state).apply()
        callback.handle { it.onSuccess() }
    }

    /** No account's server offers the folder data to the app. */
    override fun isFolderDataSupported(profile: MailboxProfile) = false

    override fun isFolderDataLoaded(login: String) = preferences.getBoolean("folder_data_loaded_$login", false)

    override fun loadFolderData(mailboxContext: FolderDataManager, force: Boolean) {
        // Only records the login as loaded; force makes no difference and nothing is fetched.
        preferences.edit().putBoolean("folder_data_loaded_${mailboxContext.profile.login}", true).apply()
    }

    override fun addListener(listener: DataManager.AccountChangeListener) {
        // Adding a listener twice keeps one registration, so one removeListener call is enough.
        accountListeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: DataManager.AccountChangeListener) {
        accountListeners.remove(listener)
    }

    override fun addListener(listener: DataManager.LogoutListener) {
        logoutListeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: DataManager.LogoutListener) {
        logoutListeners.remove(listener)
    }

    override fun addMailboxListener(listener: DataManager.MailboxListener) {
        mailboxListeners.addIfAbsent(listener)
    }

    override fun removeMailboxListener(listener: DataManager.MailboxListener) {
        mailboxListeners.remove(listener)
    }

    override fun findFolderById(accessHolder: AccessHolder, folderId: Long, profile: MailboxProfile?): MailBoxFolder? {
        // The given profile wins over the current one; with neither, the result is null.
        val login = (profile ?: mailboxContext?.profile)?.login ?: return null
        return db.foldersDaoOf().queryBuilder().where().eq("account", login).and().eq("_id", folderId).queryForFirst()
    }

    /**
     * Always looks in the current account, since no profile is passed.
     */
    override fun getFolder(accessHolder: AccessHolder, folderId: Long): MailBoxFolder? = findFolderById(accessHolder, folderId, null)

    override fun getThread(accessHolder: AccessHolder, threadId: String): MailThread? {
        // With no account this gives null rather than an exception, unlike getRealFolders.
        val login = mailboxContext?.profile?.login ?: return null
        return db.threadsDaoOf().queryBuilder().where().eq("account", login).and().eq("_id", threadId).queryForFirst()
    }

    @Throws(AccessibilityException::class)
    override fun getRealFolders(accessHolder: AccessHolder): List<MailBoxFolder> {
        val login = mailboxContext?.profile?.login ?: throw AccessibilityException("No account")
        return db.foldersDaoOf().queryForEq("account", login)
    }

    override fun notifyResourceChanged(uri: Uri) {
        // The global update notifier is told first, whatever the address.
        UpdateNotifier.from(applicationContext).notifyUpdated()
        val type = "vnd.android.cursor.dir/vnd.${uri.authority}.${uri.pathSegments[0]}"
        for ((keys, observer) in resourceObservers) {
            if (type in keys) {
                // Each matching observer is posted to the main thread instead of being run on the
                // notifying one.
                CommandContext.mainThread().execute(observer)
            }
        }
    }

    override fun notifyFolderRefreshed(folderId: Long) {
        // The folder's address carries the encoded login and the id, but observers match only on
        // the authority and the first segment, so every observer of the folder type runs.
        notifyResourceChanged(Uri.parse("content://com.my.mailbox.content/${MailBoxFolder.TABLE_NAME}/${Uri.encode(login)}/$folderId"))
    }

    override fun notifyThreadRefreshed(threadId: String) {
        // Every list of the account's letters is told, whichever thread was refreshed.
        notifyResourceChanged(MailMessage.getContentUri(login))
    }

    override fun addResourceObserver(accessKeys: Array<String>, observer: Runnable) {
        // A new entry is added on each call, even for a runnable that is already registered.
        resourceObservers.add(accessKeys.toSet() to observer)
    }

    override fun removeResourceObserver(observer: Runnable) {
        // Matches by identity and removes every entry of the runnable.
        resourceObservers.removeAll { it.second === observer }
    }

    override fun setRemindTime(messageId: String, time: Long) = changeSnooze(messageId, time, false)

    /**
     * Removal reuses the snooze command with time 0 and the remove flag set.
     */
    override fun removeReminder(messageId: String) = changeSnooze(messageId, 0L, true)

    private fun changeSnooze(messageId: String, time: Long, needRemove: Boolean) {
        // Without an account the change is dropped silently.
        val mailboxContext = mailboxContext ?: return
        // Runs on the arbiter with no observer, so the caller never learns how it ended.
        ChangeSnoozeSyncCommand(applicationContext, mailboxContext, messageId, time, needRemove)
                .execute(Locator.locate(applicationContext, ArbiterContext::class.java))
    }

    override fun runCommand(command: BaseMailCommand<*, *>, observer: CommandObserver) {
        // Every command of this class runs here: it is executed on the arbiter and watched on the
        // main thread.
        command.execute(Locator.locate(applicationContext, ArbiterContext::class.java))
                .observe(CommandContext.mainThread(), object : Command2.CommandCallback<Any?> {
                    override fun onDone(result: Any?) = observer.onCommandExecuted(command as BaseMailCommand<*, Any?>, result)
                    // An exception reaches the observer as a null result, so callers read null as
                    // a failure or as no connection.
                    override fun onError(e: Exception) = onDone(null)
                    // A cancelled command never reaches the observer.
                    override fun onCancelled() {}
                })
    }

    override fun runObservedCommand(command: CombinedRequestCommand, observer: CommandObserver, commandObserver: CommandObserver) {
        // The command's own observer is added before the run starts, so it can't miss an early
        // step.
        command.addObserver(commandObserver)
        runCommand(command, observer)
    }

    override fun requestPaymentsMeta(messageId: String, folderId: Long, threadId: String?,
                                     callback: DataManager.AccessCallback<DataManager.CleanFolderCallback>) {
        // Without an account the callback is never called.
        val mailboxContext = mailboxContext ?: return
        runCommand(RequestPaymentMetaUpdateCommandGroup(RequestPaymentMetaUpdateCommandGroup.Params(
                applicationContext, mailboxContext, messageId, folderId, threadId)), object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                // Only an OK status means success; a null or any error status reports onError.
                callback.handle { if (result is CommandStatus.OK<*>) it.onSuccess() else it.onError() }
            }
        })
    }

    override fun updatePaymentsMeta(messageId: String, folderId: Long, threadId: String?, index: Int, meta: JSONObject) {
        // Nothing is saved without a current login; the login is captured now, so the notice names
        // the account the meta was saved for.
        val login = login ?: return
        runCommand(SavePaymentMetaInDatabaseCommandGroup(applicationContext, SavePaymentMetaInDatabaseCommandGroup.SingleMetaUpdateParams(
                login, messageId, threadId, folderId, index, meta)), object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                // Lists are told whether the save worked or not.
                notifyResourceChanged(MailMessage.getContentUri(login))
            }
        })
    }

    override fun getApplicationContext(): Context = applicationContext

    override fun loadTaxiAddresses(packages: LinkedHashMap<String, Boolean>, messageId: String, meta: MetaTaxi,
                                   callback: DataManager.AccessCallback<DataManager.MetaCallback>) {
        // Throws AccessibilityException without an account, and the current context must be a
        // FolderDataManager.
        val mailbox = mailboxOrThrow() as FolderDataManager
        runCommand(ResolveTaxiAddressCommand(mailbox, messageId, applicationContext, meta.readableAddress, meta.locale, packages),
                object : CommandObserver {
                    override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                        // Any result that isn't a TaxiResult, failures included, leaves the
                        // callback uncalled.
                        if (result is TaxiResult) callback.handle { it.onResult(result) }
                    }
                })
    }

    /**
     * onFileSaved gets the File that the command returns; no data gives onSaveFailed.
     */
    override fun copyFile(target: File, source: File, callback: DataManager.AccessCallback<DataManager.FileOperationCallback>) =
            runFor<File>(CopyFileCommand(source, target)) { copy -> callback.handle { if (copy != null) it.onFileSaved(copy) else it.onSaveFailed() } }

    /**
     * Cloud info is kept per login in memory only, so it is fetched again after the process
     * restarts.
     */
    private val cloudInfos = java.util.concurrent.ConcurrentHashMap<String, UserMailCloudInfo>()

    override fun getContext() = applicationContext

    /**
     * Only a login that was never loaded needs a refresh; once an answer is stored, this never
     * asks for another.
     */
    override fun needsCloudInfoRefresh(mailboxContext: MailboxContext) = getCloudInfo(mailboxContext) == null

    override fun getCloudInfo(mailboxContext: MailboxContext): UserMailCloudInfo? = cloudInfos[mailboxContext.profile.login]

    override fun refreshCloudInfo(mailboxContext: MailboxContext, callback: DataManager.AccessCallback<DataManager.CloudInfoCallHandler>) =
            runFor<UserMailCloudInfo>(GetCloudInfoCommand(applicationContext, mailboxContext)) { info ->
                if (info == null) {
                    callback.handle { it.onLoadFailed() }
                } else {
                    // Stored under the login the answer carries; a failed load leaves any older
                    // entry in place.
                    cloudInfos[info.login] = info
                    callback.handle { it.onCloudInfoLoaded(info) }
                }
            }

    private fun mailboxOrThrow() = mailboxContext ?: throw AccessibilityException("No account")

    private fun transport() = Locator.locate(applicationContext, HttpTransport::class.java)

    /** Runs the command and hands its status's data (null when it failed) to the block, on the main thread. */
    private fun <D> runFor(command: BaseMailCommand<*, *>, block: (D?) -> Unit) = runCommand(command, object : CommandObserver {
        // For example, an OK status holding a list hands over the list, while a failed, error or
        // null result hands over null, so every block must treat null as a failure.
        override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
            @Suppress("UNCHECKED_CAST")
            block(if (NetworkCommand.statusOK(result)) (result as CommandStatus<*>).data as D? else null)
        }
    })

    private fun status(command: BaseMailCommand<*, *>, callback: DataManager.AccessCallback<DataManager.Callback>) =
            runCommand(command, object : CommandObserver {
                // Shared by addContact and unsubscribe: any answer that isn't OK, null included,
                // reports onError.
                override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) =
                        callback.handle { if (NetworkCommand.statusOK(result)) it.onSuccess() else it.onError() }
            })

    /** The letter's content as the database holds it (a prefetch's), else as the server gives it. */
    override fun loadMessageContent(holder: AccessHolder, messageId: String, callback: DataManager.AccessCallback<DataManager.ContentCallback>) {
        // A stored content row is matched by id and login; loginOrThrow throws before anything
        // else when there is no account.
        val stored = db.messageContentsDaoOf().queryBuilder().where().eq("_id", SelectArg(messageId)).and().eq("account", SelectArg(loginOrThrow())).queryForFirst()
        if (stored != null) {
            // A stored content answers at once, without a server call.
            callback.handle { it.onContentLoaded(stored) }
            return
        }
        // On failure the handler gets onContentLoaded with null, not an error call.
        runFor<MailMessageContent>(transport().getMailMessageCommand(applicationContext, mailboxOrThrow(), messageId, RequestInitiator.STANDARD)) { content ->
            callback.handle { it.onContentLoaded(content) }
        }
    }

    /** The current account's letters of the ids and of the threads. */
    private fun lettersOf(mailsIds: Array<String>, threadsIds: Array<String>): List<MailMessage> {
        // Selects the letters whose id is in mailsIds or whose thread id is in threadsIds, limited
        // to the current login in the same query.
        val where = db.messagesDaoOf().queryBuilder().where()
        where.and(where.eq("account", SelectArg(loginOrThrow())),
                where.or(where.`in`("_id", mailsIds.map { SelectArg(it) }), where.`in`("mail_thread_id", threadsIds.map { SelectArg(it) })))
        return where.query()
    }

    /** The current account's letters, not in the spam, from the senders of the letters (their newsletters only, when asked). */
    private fun lettersOfSenders(mailsIds: Array<String>, threadsIds: Array<String>, newslettersOnly: Boolean): List<MailMessage> {
        val senders = lettersOf(mailsIds, threadsIds).map { ParsedAddress(it.from).email.lowercase() }.toSet()
        // All of the account's letters are loaded and filtered in memory; letters in the spam
        // folder are left out, and with newslettersOnly so is every letter not marked as a
        // newsletter.
        return db.messagesDaoOf().queryForEq("account", SelectArg(loginOrThrow())).filter {
            ParsedAddress(it.from).email.lowercase() in senders && it.folderId != MailBoxFolder.FOLDER_ID_SPAM && (!newslettersOnly || it.isNewsletter)
        }
    }

    override fun checkSendersInAddressBook(holder: AccessHolder, mailsIds: Array<String>, threadsIds: Array<String>,
                                           callback: DataManager.AccessCallback<DataManager.CheckSendersCallback>,
                                           progress: ProgressDetachable<*, GetEmailsInAddressbookCmd.ProgressData>?) {
        val mailbox = mailboxOrThrow()
        // Addresses go out as written, once each after distinct, without lowercasing.
        val emails = lettersOf(mailsIds, threadsIds).map { ParsedAddress(it.from).email }.distinct()
        // Progress is told before the request starts, on the caller's thread.
        progress?.updateProgress(GetEmailsInAddressbookCmd.ProgressData.NEED_SHOW_PROGRESS)
        // A failed request reports an empty list, the same as finding no sender.
        runFor<List<String>>(GetEmailsInAddressbookCmd(applicationContext, mailbox, emails)) { found ->
            callback.handle { it.onSendersChecked(found ?: emptyList()) }
        }
    }

    override fun addContact(holder: AccessHolder, email: String, name: String, callback: DataManager.AccessCallback<DataManager.Callback>) =
            status(AddContactRequest(applicationContext, AddContactRequest.Params(mailboxOrThrow(), email, name)), callback)

    override fun unsubscribe(holder: AccessHolder, messageId: String, callback: DataManager.AccessCallback<DataManager.Callback>) =
            status(transport().getUnsubscribeCommand(applicationContext, mailboxOrThrow(), arrayOf(messageId)), callback)

    override fun loadImage(url: String, account: String?, destination: String, callback: DataManager.AccessCallback<LoadCallback>) {
        val link = Uri.parse(url).buildUpon()
        // The login and token are added only when an account is given and the address is trusted;
        // any other address is fetched bare.
        if (account != null && TrustedUrlChecker(applicationContext).getTrustedUrl(url) != null) {
            link.appendQueryParameter("login", account)
            // peekAuthToken returns only a cached token, so with none cached the login is sent
            // without a token.
            AccountManager.get(applicationContext).peekAuthToken(Account(account, "com.my.mail"), "ru.pelraro")
                    ?.let { link.appendQueryParameter("token", it) }
        }
        // The name comes from the original address: /img/pic.png gives pic.png, while a last
        // segment without a dot, or no segment, gives image_ plus the hex hash of the address and
        // .jpg.
        val name = Uri.parse(url).lastPathSegment?.let { File(it).name }?.takeIf { '.' in it } ?: "image_${Integer.toHexString(url.hashCode())}.jpg"
        val file = File(destination, name)
        // The destination folder is made before the download so the file can be written.
        file.parentFile?.mkdirs()
        runFor<Any>(DownloadFileCmd(applicationContext, DownloadFileCmd.Params(file, link.build().toString()))) { done ->
            callback.handle { if (done != null) it.onSuccess(file) else it.onError() }
        }
    }

    override fun checkFoldersAccess(holder: AccessHolder, folders: Collection<Long>) {
        // Only the account is checked; the folder ids aren't looked at.
        loginOrThrow()
    }

    override fun markSpam(holder: AccessHolder, mailsIds: Array<String>, threadsIds: Array<String>,
                          callback: DataManager.AccessCallback<DataManager.EditCallback>) =
            moveToSpam(lettersOf(mailsIds, threadsIds).map { it.id }) { callback.handle { it.onCompleted() } }

    private fun moveToSpam(ids: List<String>, done: () -> Unit) {
        // The login is captured before the move so the notice names the account the move was made
        // for.
        val login = loginOrThrow()
        // The block runs after success and failure alike, so the lists and done are always told.
        runFor<Any>(MoveMessagesCommand(applicationContext, mailboxOrThrow(), MailBoxFolder.FOLDER_ID_SPAM, ids.toTypedArray())) {
            notifyResourceChanged(MailMessage.getContentUri(login))
            done()
        }
    }

    override fun edit(mailsIds: Array<String>, threadsIds: Array<String>, newslettersOnly: Boolean) {
        val ids = lettersOfSenders(mailsIds, threadsIds, newslettersOnly).map { it.id }
        // With no matching letters no command runs.
        if (ids.isNotEmpty()) {
            moveToSpam(ids) {}
        }
    }

    override fun countMessages(holder: AccessHolder, mailsIds: Array<String>, threadsIds: Array<String>, newslettersOnly: Boolean,
                               callback: DataManager.AccessCallback<DataManager.CountCallback>) {
        val letters = lettersOfSenders(mailsIds, threadsIds, newslettersOnly)
        callback.handle {
            // A letter without a thread counts as its own thread: letters in threads T, T and none
            // give 3 letters and 2 threads.
            it.onCountLoaded(letters.size, letters.map { letter -> letter.mailThreadId ?: letter.id }.distinct().size)
            it.onFinished()
        }
    }

    override fun getSenderNames(holder: AccessHolder, mailsIds: Array<String>, threadsIds: Array<String>,
                                callback: DataManager.AccessCallback<DataManager.SenderNamesCallback>) {
        // Names are made unique, not addresses, so two senders who share a name appear once.
        val names = lettersOf(mailsIds, threadsIds).map { ContactData.of(it.from).name }.distinct()
        callback.handle {
            it.onSenderNamesLoaded(names.toTypedArray())
            it.onFinished()
        }
    }
    override fun requestSync(holder: ListenerHolder) {
        // The sync runs on the default scheduler; with no account it is skipped, but the listener
        // is still told.
        CommandContext.defaultScheduler().execute {
            mailboxContext?.profile?.let { SyncManager.from(applicationContext).syncAccount(it) }
            // The holder's listener must be an OnCompleteListener, or the cast throws on the main
            // thread.
            CommandContext.mainThread().execute { (holder.listener as DataManager.OnCompleteListener).onCompleted() }
        }
    }

    override fun getAdsManager(): AdsManager = AdsManagerProvider.get(applicationContext)

    /**
     * Null without an account; a current context of another type makes the cast throw.
     */
    override fun getFolderManager() = mailboxContext as FolderDataManager?

    override fun refreshFolders(accessHolder: AccessHolder, callback: DataManager.AccessCallback<DataManager.Callback>) {
        // Both are read before the request, so a later account switch doesn't change whose folders
        // are replaced.
        val login = loginOrThrow()
        val mailbox = mailboxOrThrow()
        runCommand(transport().getFoldersCommand(applicationContext, mailbox), object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                if (!NetworkCommand.statusOK(result)) {
                    callback.handle { it.onError() }
                    return
                }
                // The answer replaces the stored folders wholesale: all of the login's rows are
                // deleted, then each returned folder is stored with the login set.
                val folders = (result as CommandStatus<*>).data as List<*>
                val dao = db.foldersDaoOf()
                val delete = dao.deleteBuilder()
                delete.where().eq("account", SelectArg(login))
                delete.delete()
                folders.forEach { dao.create((it as MailBoxFolder).apply { accountName = login }) }
                // Observers are told through the current folder's address, and by type matching
                // that reaches every folder list.
                notifyFolderRefreshed(currentFolderId)
                callback.handle { it.onSuccess() }
            }
        })
    }

    /** Cleans the folder on the server, then deletes its letters here and zeroes its counters. */
    override fun cleanFolder(accessHolder: AccessHolder, folderId: Long, callback: DataManager.AccessCallback<DataManager.CleanFolderCallback>) {
        val login = loginOrThrow()
        val mailbox = mailboxOrThrow()
        val command = transport().getCleanFolderCommand(applicationContext, mailbox, folderId)
        runCommand(command, object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                when {
                    // Unlike deleteFolderMessages, this deletes the folder's stored letters for
                    // any folder, not only the trash.
                    NetworkCommand.statusOK(result) -> {
                        val delete = db.messagesDaoOf().deleteBuilder()
                        delete.where().eq("account", SelectArg(login)).and().eq("mFolder", folderId)
                        delete.delete()
                        val folders = db.foldersDaoOf().updateBuilder()
                        folders.updateColumnValue("unread", 0).updateColumnValue("messages_count", 0)
                                .where().eq("account", SelectArg(login)).and().eq("_id", folderId)
                        folders.update()
                        notifyResourceChanged(MailMessage.getContentUri(login))
                        callback.handle { it.onSuccess() }
                    }
                    // A null result means no connection, and it also covers a command that threw,
                    // since runCommand passes null then.
                    result == null -> callback.handle { it.onNoConnection() }
                    else -> callback.handle { it.onError() }
                }
            }
        })
    }

    override fun loginToFolder(accessHolder: AccessHolder, mailbox: FolderDataManager, params: FolderLoginParams,
                               callback: DataManager.AccessCallback<DataManager.FolderLoginCallback>) {
        val command = transport().getFolderLoginCommand(applicationContext, mailbox, params)
        runCommand(command, object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                when {
                    NetworkCommand.statusOK(result) -> callback.handle { it.onSuccess() }
                    // A wrong-password status is told apart from other failures.
                    result is MailCommandStatus.ERROR_FOLDER_PASSWORD<*> -> callback.handle { it.onInvalidPassword() }
                    else -> callback.handle { it.onError() }
                }
            }
        })
    }

    // The selected letters of a list in edit mode: marked read or unread, moved.

    /** Marks the letters here, with the change bit, then tells the server; those already so are left. */
    override fun markMessagesRead(holder: AccessHolder, mailsIds: Array<String>, read: Boolean) {
        val login = loginOrThrow()
        // The opposite bit is cleared: marking read gives (changes | READ) & ~UNREAD, so an unread
        // mark still waiting isn't sent after it.
        val change = if (read) MailMessage.CHANGE_READ else MailMessage.CHANGE_UNREAD
        val undone = if (read) MailMessage.CHANGE_UNREAD else MailMessage.CHANGE_READ
        val update = db.messagesDaoOf().updateBuilder()
        update.updateColumnValue("is_new", !read)
        update.updateColumnExpression("changes", "(changes | $change) & ~$undone")
        // Only letters now in the other state match (is_new equals read), so letters already
        // marked keep their bits.
        update.where().eq("account", SelectArg(login)).and().`in`("_id", mailsIds.map { SelectArg(it) }).and().eq("is_new", read)
        update.update()
        notifyResourceChanged(MailMessage.getContentUri(login))
        sendMarks()
    }

    override fun moveMessages(holder: AccessHolder, mailsIds: Array<String>, folderId: Long) {
        val login = loginOrThrow()
        // Nothing changes here before the server answers; lists are told after success and failure
        // alike.
        runFor<Any>(MoveMessagesCommand(applicationContext, mailboxOrThrow(), folderId, mailsIds)) {
            notifyResourceChanged(MailMessage.getContentUri(login))
        }
    }

    /** Sends the marks made here, as the sync does (its mark requests), and has the lists read the counters the server gives. */
    private fun sendMarks() {
        // Without an account nothing is sent.
        val mailbox = mailboxContext ?: return
        // The read and unread requests go to the server as one command.
        runCommand(ServerRequestCommand(applicationContext, mailbox, MarkReadRequest(applicationContext, mailbox, true),
                MarkUnreadRequest(applicationContext, mailbox, true)), object : CommandObserver {
            // Whatever the answer, the current folder is announced as refreshed, so lists read the
            // server's counters.
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) = notifyFolderRefreshed(currentFolderId)
        })
    }

    // The actions of the thread screen's toolbar (ActionMenuFactory) on the letters of threads in a folder

    override fun isArchiveAvailable() = activeLogin != null && db.foldersDaoOf().queryBuilder().where()
            .eq("account", SelectArg(activeLogin)).and().eq("_id", MailBoxFolder.FOLDER_ID_ARCHIVE).countOf() > 0

    override fun flagThreads(holder: AccessHolder, folderId: Long, threadsIds: Array<String>, flagged: Boolean,
                             callback: DataManager.AccessCallback<DataManager.EditCallback>) {
        val login = loginOrThrow()
        val update = db.messagesDaoOf().updateBuilder()
        update.updateColumnValue("flagged", flagged)
        // Flagging ORs the flag bit in; unflagging clears it, which leaves nothing for the sync to
        // send.
        update.updateColumnExpression("changes", if (flagged) "changes | ${MailMessage.CHANGE_FLAGGED}" else "changes & ~${MailMessage.CHANGE_FLAGGED}")
        // Only the threads' letters in the given folder are changed.
        update.where().eq("account", SelectArg(login)).and().eq("mFolder", folderId).and().`in`("mail_thread_id", threadsIds.map { SelectArg(it) })
        update.update()
        notifyResourceChanged(MailMessage.getContentUri(login))
        if (flagged) {
            // The callback waits for the server only when flagging, and completes whether the
            // request worked or not.
            runFor<Any>(MarkFlaggedRequest(applicationContext, mailboxOrThrow(), false)) { callback.handle { it.onCompleted() } }
        } else {
            callback.handle { it.onCompleted() }
        }
    }

    override fun moveThreads(holder: AccessHolder, fromFolderId: Long, toFolderId: Long, threadsIds: Array<String>,
                             callback: DataManager.AccessCallback<DataManager.EditCallback>) {
        val login = loginOrThrow()
        // Only the threads' stored letters that are in the source folder are moved.
        val ids = lettersOf(emptyArray(), threadsIds).filter { it.folderId == fromFolderId }.map { it.id }
        val threads = MoveThreadsDbCmd.ThreadsMoveParams(login, threadsIds.asList(), fromFolderId, toFolderId, false)
        runCommand(MoveMessagesCommand(applicationContext, mailboxOrThrow(), toFolderId, ids.toTypedArray()), object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                // The threads move here only after an OK answer; on failure the callback is never
                // told.
                if (NetworkCommand.statusOK(result)) {
                    runCommand(MoveThreadsDbCmd(applicationContext, threads, ServiceLocator.from(applicationContext).taskExecutor), object : CommandObserver {
                        override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                            notifyResourceChanged(MailMessage.getContentUri(login))
                            // Both the letter lists and the thread lists are told, since both
                            // tables changed.
                            notifyResourceChanged(MailThreadRepresentation.getContentUri(login))
                            callback.handle { it.onCompleted() }
                        }
                    })
                }
            }
        })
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
            // The profile captured when the request began is compared by login with the current
            // one; a null profile with no account counts as a match.
            if (!command.isCancelled && dataManager.mailboxContext?.profile?.login == profile?.login) {
                // A cancelled command, or one answered after an account switch, is dropped without
                // telling the adapter.
                callback.onCommandComplete(command)
            }
        }
    }
}
