/*
 * A single shared instance, reachable statically, builds an InsertSyncReferenceInfoCommand for an
 * info of any non-null type.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context

/** Makes the commands over the infos that sync actions refer to. */
class SyncReferenceInfoFactory {

    fun <T : Any> createInsertCommand(context: Context, info: T) = InsertSyncReferenceInfoCommand(context, info)

    companion object {
        @JvmStatic
        val instance = SyncReferenceInfoFactory()
    }
}
