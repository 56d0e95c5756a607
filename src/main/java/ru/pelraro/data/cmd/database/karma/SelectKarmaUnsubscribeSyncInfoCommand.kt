/*
 * Loads the unsubscribe info row whose id equals the given value. It returns that row with 1 as
 * the second response argument, or null with 0 when no row matches.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.KarmaUnsubscribeInfo

class SelectKarmaUnsubscribeSyncInfoCommand(context: Context, unsubscribeId: Int?)
    : DatabaseCommand<Int?, KarmaUnsubscribeInfo, Int>(context, KarmaUnsubscribeInfo::class.java, unsubscribeId) {

    override fun query(dao: Dao<KarmaUnsubscribeInfo, Int>): AsyncDbHandler.CommonResponse<KarmaUnsubscribeInfo, Int> {
        // Only the first match is read, so the count never exceeds one.
        val entity = dao.queryBuilder()
                .where()
                .eq("id", params)
                .queryForFirst()
        return AsyncDbHandler.CommonResponse(entity, if (entity == null) 0 else 1)
    }
}
