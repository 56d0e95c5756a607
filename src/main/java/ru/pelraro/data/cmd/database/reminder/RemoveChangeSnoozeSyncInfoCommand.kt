/*
 * Deletes the snooze sync records that match both a login and a message id, and reports how many
 * rows were removed.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo

class RemoveChangeSnoozeSyncInfoCommand(context: Context, params: Params) :
        DatabaseCommand<RemoveChangeSnoozeSyncInfoCommand.Params, ChangeSnoozeSyncInfo, Int>(
                context, ChangeSnoozeSyncInfo::class.java, params) {

    override fun execute(dao: Dao<ChangeSnoozeSyncInfo, Int>): CommonResponse<ChangeSnoozeSyncInfo, Int> {

        // Both conditions must hold, so a record for the same message under another login is kept.
        val builder = dao.deleteBuilder().apply {
            where().eq("login", params.login).and()
                    .eq("message_id", params.mailId)
        }
        val deletedCount = builder.delete()
        // A count of 0 means nothing matched; it does not signal a failure.
        return CommonResponse(deletedCount)
    }

    data class Params(val login: String,
                      val mailId: String)
}
