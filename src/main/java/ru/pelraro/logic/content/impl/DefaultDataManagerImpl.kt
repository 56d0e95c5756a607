package ru.pelraro.logic.content.impl

import android.content.Context
import android.net.Uri
import ru.pelraro.data.cache.MailCache
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.utils.Locator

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
    }
}
