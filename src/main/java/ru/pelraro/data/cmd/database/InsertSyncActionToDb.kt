/*
 * Builds a SyncAction from the type, info id and login in Params and inserts it with one create
 * call.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.SyncAction
import ru.pelraro.logic.content.sync.SyncActionType

/** Stores a sync action of the account; answers with the stored action and the count of rows made. */
class InsertSyncActionToDb(context: Context, params: Params)
    : DatabaseCommand<InsertSyncActionToDb.Params, SyncAction, Int>(context, SyncAction::class.java, params) {

    override fun request(dao: Dao<SyncAction, Int>): AsyncDbHandler.CommonResponse<SyncAction, Int> {
        val action = SyncAction(params.type, params.infoId, params.login)
        // dao.create returns the number of rows inserted. The action object is passed along too,
        // so callers can read its fields.
        return AsyncDbHandler.CommonResponse(action, dao.create(action))
    }

    data class Params(val type: SyncActionType, val infoId: Int, val login: String)
}
