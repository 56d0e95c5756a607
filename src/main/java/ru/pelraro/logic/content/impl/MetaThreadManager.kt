package ru.pelraro.logic.content.impl

import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.data.sqlitehelper.DatabaseHelper

/** The meta threads of the accounts, as the app's database keeps them. */
class MetaThreadManager(private val db: DatabaseHelper) {

    /** The meta thread that stands for the folder in the account's inbox, or null. */
    fun findMetaThread(login: String, folderId: Long): MetaThread? =
            db.metaThreadsDaoOf().queryBuilder().where().eq("account", SelectArg(login)).and().eq("folder_id", folderId).queryForFirst()
}
