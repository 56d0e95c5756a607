/*
 * Counts the account's references in one folder container, optionally leaving out meta threads,
 * and clips the total to the window of one page.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType

/** How many items of a folder's list fall in the page from offset of at most limit items. */
class LoadEntitiesCountInFolderCommand(context: Context, params: Params)
    : DatabaseCommand<LoadEntitiesCountInFolderCommand.Params, MailEntityReference, Any?>(context, MailEntityReference::class.java, params) {

    override fun request(dao: Dao<MailEntityReference, Any?>): AsyncDbHandler.CommonResponse<MailEntityReference, Any?> {
        val where = dao.queryBuilder().where()
                .eq("account", params.account)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("container_id", params.folderId.toString())
        // Excluding meta threads adds a NOT condition on entity_type to the same where clause
        // before counting.
        if (params.excludeMetaThreads) where.and().not().eq("entity_type", MailEntityType.META_THREAD)
        // The total minus the offset is clamped to 0..limit. With 45 rows and limit 20, offset 40
        // gives 5, offset 50 gives 0, and offset 0 gives 20.
        return AsyncDbHandler.CommonResponse((where.countOf() - params.offset).coerceIn(0, params.limit.toLong()).toInt())
    }

    class Params(val account: String, val folderId: Long, val excludeMetaThreads: Boolean, val offset: Int, val limit: Int)
}
