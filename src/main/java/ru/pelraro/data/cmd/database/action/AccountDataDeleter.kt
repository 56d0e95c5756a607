/*
 * Removes an account's cached mail rows that no folder reference keeps alive, and returns how many
 * rows were deleted. Each step builds ORMLite subqueries, mostly over the reference table, and
 * passes them to a delete statement limited to the account. The steps run in a fixed order because
 * later ones look at what earlier ones left: threads are judged by the representations that
 * remain, and message contents by the messages that remain.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DaoProvider
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityType

internal class AccountDataDeleter(dao: DaoProvider) : DaoAccessor(dao) {

    companion object {
        // Wraps a column in an SQL cast to BIGINT
        private fun castToBigInt(field: String): String = "cast($field as BIGINT)"
    }

    /**
     * Returns the summed row count of all steps. Representations are deleted before threads, since
     * a thread counts as orphaned only once no representation points at it. Messages are deleted
     * before contents for the same reason. With deleteMessageContents false, contents are kept and
     * add zero.
     */
    fun deleteAccountData(account: String, deleteMessageContents: Boolean): Int {
        return deleteOrphanRepresentations(account) +
                0 +
                deleteOrphanMessages(account) +
                deleteOrphanThreads(account) +
                (if (deleteMessageContents) deleteOrphanMessageContents(account) else 0) +
                deleteMetaThreads(account)
    }

    private fun deleteOrphanRepresentations(account: String): Int {
        // Matches FOLDER references of type THREAD for the account. The raw clause compares
        // entity_id with the _id of the mail_thread row in the outer join, so the EXISTS below is
        // checked once per joined thread.
        val threadRefs = referencesDao.queryBuilder()
                .apply {
                    where()
                            .eq("account", account)
                            .and()
                            .eq("container_type", MailEntityContainerType.FOLDER)
                            .and()
                            .eq("entity_type", MailEntityType.THREAD)
                            .and()
                            .raw("entity_id = `mail_thread`._id")
                }

        val threadsOfAccount = threadsDao.queryBuilder()
                .apply {
                    where()
                            .eq("account", account)
                }

        // Selects the _id of representations joined to this account's threads that have no such
        // folder reference.
        val representationsToDelete = threadRepresDao.queryBuilder()
                .apply {
                    selectColumns("_id")
                            .join(threadsOfAccount)
                            .where()
                            .not()
                            .exists(threadRefs)
                }

        // The delete statement has no join, so the selected rows are matched back by _id through
        // an IN subquery.
        return threadRepresDao.deleteBuilder()
                .apply {
                    where()
                            .`in`("_id", representationsToDelete)
                }
                .delete()
    }

    /**
     * Deletes the account's messages whose _id is not the entity_id of any MESSAGE reference and
     * whose mail_thread_id is not the entity_id of any FOLDER THREAD reference. A message is kept
     * while either it or its thread is referenced.
     */
    private fun deleteOrphanMessages(account: String): Int {
        val foldersReferenedByMessages = referencesDao.queryBuilder()
                .apply {
                    selectColumns("entity_id")
                            .where()
                            .eq("account", account)
                            .and()
                            .eq("entity_type", MailEntityType.MESSAGE)
                }

        val foldersExcludedByMetaThreads = referencesDao.queryBuilder()
                .apply {
                    selectColumns("entity_id")
                            .where()
                            .eq("account", account)
                            .and()
                            .eq("container_type", MailEntityContainerType.FOLDER)
                            .and()
                            .eq("entity_type", MailEntityType.THREAD)
                }

        return messagesDao.deleteBuilder()
                .apply {
                    where()
                            .eq("account", account)
                            .and()
                            .notIn("_id", foldersReferenedByMessages)
                            .and()
                            .notIn("mail_thread_id", foldersExcludedByMetaThreads)
                }
                .delete()
    }

    /**
     * A thread of the account is kept only while some representation, from any account, names its
     * id in mail_thread.
     */
    private fun deleteOrphanThreads(account: String): Int {
        val threadIdsOfMessages = threadRepresDao.queryBuilder()
                .selectColumns("mail_thread")

        return threadsDao.deleteBuilder()
                .apply {
                    where()
                            .eq("account", account)
                            .and()
                            .notIn("id", threadIdsOfMessages)
                }
                .delete()
    }

    /**
     * Runs after message deletion, so contents whose message was just removed find no matching _id
     * and are deleted as well.
     */
    private fun deleteOrphanMessageContents(account: String): Int {
        val attachedMessages = messagesDao.queryBuilder()
                .apply {
                    selectColumns("_id")
                            .where()
                            .eq("account", account)
                }

        return messageContentsDao.deleteBuilder()
                .apply {
                    where()
                            .eq("account", account)
                            .and()
                            .notIn("_id", attachedMessages)
                }
                .delete()
    }

    /**
     * For META_THREAD references entity_id holds a folder id, so meta threads whose folder has no
     * such reference are deleted.
     */
    private fun deleteMetaThreads(account: String): Int {
        val orphanFolders = referencesDao.queryBuilder()
                .apply {
                    // entity_id is read as a string, so the cast makes the IN check compare
                    // integers with folder_id.
                    selectRaw(castToBigInt("entity_id"))
                            .where()
                            .eq("account", account)
                            .and()
                            .eq("container_type", MailEntityContainerType.FOLDER)
                            .and()
                            .eq("entity_type", MailEntityType.META_THREAD)
                }

        return metaThreadsDao.deleteBuilder()
                .apply {
                    where()
                            .eq("account", account)
                            .and()
                            .not()
                            .`in`("folder_id", orphanFolders)
                }
                .delete()
    }

}
