/*
 * Access check for commands keyed by a folder id, which adds a folder check before the shared
 * checks run.
 */
package ru.pelraro.logic.request.access

import android.content.Context
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.AccessCheck

class FolderAccessCommand(context: Context, dataManager: DataManager) : AccessCheckedCommand<Long>(context, dataManager) {

    override fun verifyAccess(accessChecker: AccessCheck, id: Long) {
        accessChecker.checkFolder(id)
    }
}
