/*
 * Deletes the stored delete actions of the given senders for one account. It issues one delete
 * statement per sender and returns the summed count of removed rows.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.logic.karma.DeleteActionEntity

class CleanDeleteActionCommand(context: Context,
                               params: CleanDeleteActionCommand.DeleteActionParams)
    : DatabaseCommand<CleanDeleteActionCommand.DeleteActionParams, DeleteActionEntity, String>(context, DeleteActionEntity::class.java, params) {

    override fun query(dao: Dao<DeleteActionEntity, String>): AsyncDbHandler.CommonResponse<DeleteActionEntity, String> {
        var deletedCount = 0
        // An empty senders list runs no statement and returns zero. A sender listed twice adds
        // zero on its second pass, because its rows are already gone.
        params.senders.forEach { sender ->
            val deleteQuery = dao.deleteBuilder()
            deleteQuery.where()
                    .eq("sender", sender)
                    .and()
                    .eq("account", params.account)

            deletedCount += deleteQuery.delete()
        }
        return AsyncDbHandler.CommonResponse(deletedCount)
    }

    data class DeleteActionParams(val account: String, val senders: List<String>)
}
