/*
 * Holds the ORMLite DAOs that the database actions share. Each DAO is obtained from the
 * DaoProvider only on first access and then reused for the life of the accessor.
 */
package ru.pelraro.data.cmd.database.action

import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.DaoProvider
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityReference

internal abstract class DaoAccessor(daoProvider: DaoProvider) {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first access calls the provider at
     * most once per DAO. An accessor that never touches a DAO never requests it.
     */
    protected val messagesDao: Dao<MailMessage, Any?> by lazy { daoProvider.messagesDaoOf() }
    protected val threadsDao: Dao<MailThread, Any?> by lazy { daoProvider.threadsDaoOf() }
    protected val threadRepresDao: Dao<MailThreadRepresentation, Any?> by lazy { daoProvider.threadRepresDaoOf() }
    private val attachesDao by lazy { daoProvider.attachesDaoOf() }
    protected val messageContentsDao: Dao<MailMessageContent, Any?> by lazy { daoProvider.messageContentsDaoOf() }
    private val foldersDao by lazy { daoProvider.foldersDaoOf() }
    private val pushFiltersDao by lazy { daoProvider.pushFiltersDaoOf() }
    private val pushFilterActionsDao by lazy { daoProvider.pushFilterActionsDaoOf() }
    protected val referencesDao: Dao<MailEntityReference, Any?> by lazy { daoProvider.referencesDaoOf() }
    protected val metaThreadsDao: Dao<MetaThread, Any?> by lazy { daoProvider.metaThreadsDaoOf() }

}
