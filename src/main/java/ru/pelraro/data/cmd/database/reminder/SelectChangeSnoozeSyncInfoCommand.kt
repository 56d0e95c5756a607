/*
 * Looks up one snooze sync record by its id and returns it with a count of 1, or returns null with
 * a count of 0 when no row has that id.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo

class SelectChangeSnoozeSyncInfoCommand(context: Context, id: Int?) :
        DatabaseCommand<Int?, ChangeSnoozeSyncInfo, Int>(context, ChangeSnoozeSyncInfo::class.java, id) {
    override fun execute(dao: Dao<ChangeSnoozeSyncInfo, Int>): CommonResponse<ChangeSnoozeSyncInfo, Int> {
        val entity = dao.queryBuilder()
                .where().eq("id", params)
                .queryForFirst()
        // queryForFirst gives null when no row matches, so the count tells the caller whether a
        // record exists.
        return CommonResponse(entity, if (entity == null) 0 else 1)
    }
}
