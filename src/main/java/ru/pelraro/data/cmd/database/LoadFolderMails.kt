/*
 * Hands the whole page read to LoadEntitiesInFolderFromReferencesDbAction, built on the
 * DatabaseHelper located from the context, and wraps the list it returns in the response.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.action.LoadEntitiesInFolderFromReferencesDbAction
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.utils.Locator

/**
 * A page of a folder's mixed list (letters, threads and, in the incoming folder, meta threads) in
 * the order of the folder's references.
 */
class LoadFolderMails(private val context: Context, params: LoadMailsParams<Long>, private val incoming: Boolean)
    : DatabaseCommand<LoadMailsParams<Long>, MailEntityReference, Any?>(context, MailEntityReference::class.java, params) {

    override fun request(dao: Dao<MailEntityReference, Any?>): AsyncDbHandler.CommonResponse<MailEntityReference, Any?> {
        // The last argument is !incoming, so it is true for every folder except the incoming one;
        // offset and limit are widened to Long.
        return AsyncDbHandler.CommonResponse(LoadEntitiesInFolderFromReferencesDbAction(Locator.locate(context, DatabaseHelper::class.java))
                .loadEntitiesInFolder(params.account, params.containerId, params.offset.toLong(), params.limit.toLong(), !incoming))
    }
}
