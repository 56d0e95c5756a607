/*
 * Runs access checks for a command, optionally tied to an id of type ID. Each checkAccess call
 * builds a new AccessCheck whose folder resolver looks folders up through the data manager with
 * the caller's access holder and profile. Subclasses add id-specific checks in verifyAccess, which
 * runs before checkAll in the id-taking overload.
 */
package ru.pelraro.logic.request.access

import android.content.Context
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.AccessCheck

open class AccessCheckedCommand<in ID>(private val context: Context,
                                       private val dataManager: DataManager)
    : AccessChecker<ID> {
    fun getDataManager(): DataManager = dataManager

    @Throws(AccessibilityException::class)
    override fun checkAccess(accessHolder: AccessHolder, profile: MailboxProfile?) {
        createAccessChecker(accessHolder, profile).checkAll()
    }

    @Throws(AccessibilityException::class)
    override fun checkAccess(accessHolder: AccessHolder, profile: MailboxProfile?, id: ID) {
        val accessChecker = createAccessChecker(accessHolder, profile)
        verifyAccess(accessChecker, id)
        accessChecker.checkAll()
    }

    /**
     * Hook for subclasses. The default adds no checks, so the id-taking checkAccess then behaves
     * like the overload without an id.
     */
    open fun verifyAccess(accessChecker: AccessCheck, id: ID) {
    }

    private fun createAccessChecker(accessHolder: AccessHolder,
                                    profile: MailboxProfile?): AccessCheck {
        return AccessCheck(context, dataManager.mailboxContext, dataManager, object : AccessCheck.FolderResolver {
            override fun resolveFolder(folderId: Long): MailBoxFolder? {
                return getDataManager().findFolderById(accessHolder, folderId, profile)
            }
        })
    }
}
