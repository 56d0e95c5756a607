/*
 * Forwards to the shared SyncReferenceInfoFactory instance, exposed as a static method for Java
 * callers.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context

/** Makes the command that stores the info of a sync action. */
object InsertSyncReferenceCommandFactory {

    @JvmStatic
    fun <T : Any> create(context: Context, info: T) = SyncReferenceInfoFactory.instance.createInsertCommand(context, info)
}
