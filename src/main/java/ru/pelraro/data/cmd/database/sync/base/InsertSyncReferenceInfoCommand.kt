/*
 * Takes the entity class from the runtime class of info, so the DAO is the one for that exact
 * class. The info itself serves as both the params and the row created.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand

/**
 * Stores the info a sync action refers to; answers with the info, its generated id set, and the
 * count of rows made.
 */
class InsertSyncReferenceInfoCommand<T : Any>(context: Context, info: T)
    : DatabaseCommand<T, T, Int>(context, info.javaClass, info) {

    override fun request(dao: Dao<T, Int>): AsyncDbHandler.CommonResponse<T, Int> =
            AsyncDbHandler.CommonResponse(params, dao.create(params))
}
