/*
 * Writes a batch of mail entities to the database, inserting new rows or updating existing ones,
 * and returns the number of rows changed. Each item is dispatched through a visitor to a
 * type-specific method. That method first looks up an existing row by its natural key and copies
 * the row's generatedId into the item, so ORMLite's createOrUpdate updates the row instead of
 * adding a duplicate. Threads also write their representations, which are matched per folder
 * against the thread's generatedId.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DaoProvider
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.EntityDescriber
import ru.pelraro.logic.content.EntityReferenceFactory
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "InsertMailEntitiesDbAction")
internal class InsertMailEntitiesDbAction(daoProvider: DaoProvider) : DaoAccessor(daoProvider) {

    private val insertVisitor = InsertVisitor()
    private val describer = EntityDescriber()

    /**
     * Adds up each item's changed-row count; an empty list returns 0.
     */
    fun insertEntities(entities: List<ContentItem<*>>): Int {
        return entities.fold(0, { res, next -> res + next.acceptVisitor(insertVisitor) })
    }

    private fun logChange(item: ContentItem<*>, insert: Boolean) {
        log.d("${if (insert) "Insert" else "Update"} ${item.acceptVisitor(describer)}")
    }

    private inner class InsertVisitor : EntityReferenceFactory<Int> {
        override fun visitMessage(message: MailMessage) = insertMessage(message)

        override fun visitThread(thread: MailThread) = insertThread(thread)

        override fun visitMetaThread(metaThread: MetaThread) = insertMetaThread(metaThread)

        override fun visitThreadRepresentation(threadRepresentation: MailThreadRepresentation) =
                insertThreadRepresentation(threadRepresentation)

        /**
         * Messages are matched on _id plus account, so the same _id under another account becomes
         * a separate row.
         */
        fun insertMessage(message: MailMessage): Int {
            messagesDao.queryBuilder()
                    .where()
                    .eq("_id", message.id)
                    .and()
                    .eq("account", message.accountName)
                    .queryForFirst()
                    ?.let {
                        message.generatedId = it.generatedId
                    }
            // isCreated tells whether a new row was inserted, and numLinesChanged is the count
            // added to the total.
            return messagesDao.createOrUpdate(message)
                    .apply { logChange(message, isCreated) }
                    .numLinesChanged
        }

        fun insertThread(thread: MailThread): Int {
            threadsDao.queryBuilder()
                    .where()
                    .eq("_id", thread.id)
                    .and()
                    .eq("account", thread.accountName)
                    .queryForFirst()
                    ?.let {
                        thread.generatedId = it.generatedId
                    }
            // After createOrUpdate the thread's generatedId identifies its row, and
            // insertThreadRepresentations uses it to find stored representations. The result
            // counts the thread row plus every representation row written.
            return threadsDao.createOrUpdate(thread)
                    .apply { logChange(thread, isCreated) }
                    .numLinesChanged + insertThreadRepresentations(thread)
        }

        // Representations are stored together with their thread
        fun insertThreadRepresentation(threadRepresentation: MailThreadRepresentation) = 0

        /**
         * Representations are matched on folder_id and the thread's generatedId. A match takes the
         * stored generatedId and is updated after the scan, while an unmatched one is created at
         * once. For example, two representations where one folder already has a row give one
         * create and one update, returning 2 if each changes one row.
         */
        fun insertThreadRepresentations(thread: MailThread): Int {
            var counter = 0
            val itemsToUpdate = ArrayList<MailThreadRepresentation>()

            thread.mailThreadRepresentations
                    .forEach { item ->
                        threadRepresDao.queryBuilder()
                                .where()
                                .eq("folder_id", item.folderId)
                                .and()
                                .eq("mail_thread", thread.generatedId)
                                .queryForFirst()
                                ?.let {
                                    item.generatedId =  it.generatedId
                                    itemsToUpdate.add(item)
                                } ?: let {
                                    counter += threadRepresDao.create(item)
                                    logChange(item, true)
                                }

                    }
            itemsToUpdate.forEach { item ->
                counter += threadRepresDao.update(item)
                logChange(item, false)
            }
            return counter
        }

        /**
         * Meta threads are matched on folder_id and account rather than an id, so an item for an
         * existing folder and account reuses the first matching row.
         */
        fun insertMetaThread(metaThread: MetaThread): Int {
            metaThreadsDao.queryBuilder()
                    .where()
                    .eq("folder_id", metaThread.folderId)
                    .and()
                    .eq("account", metaThread.account)
                    .queryForFirst()
                    ?.let {
                        metaThread.generatedId = it.generatedId
                    }
            return metaThreadsDao.createOrUpdate(metaThread)
                    .apply { logChange(metaThread, isCreated) }
                    .numLinesChanged
        }
    }

    companion object {
        private val log = Log.getLog(InsertMailEntitiesDbAction::class.java)
    }

}
