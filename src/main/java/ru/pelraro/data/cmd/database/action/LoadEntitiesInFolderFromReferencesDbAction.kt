/*
 * Loads one page of the entities shown in a folder, driven by the reference table. References for
 * the account and folder are read in descending sort_token order. Each is then resolved to a
 * message, a thread representation or a meta thread. References whose entity cannot be found are
 * logged and skipped.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DaoProvider
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityType
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "LoadEntitiesInFolderFromReferencesDbAction")
internal class LoadEntitiesInFolderFromReferencesDbAction(daoProvider: DaoProvider) : DaoAccessor(daoProvider) {

    /**
     * offset and limit page the references, not the result, so a page holds fewer than limit items
     * when some references resolve to nothing.
     */
    fun loadEntitiesInFolder(account: String, folderId: Long, offset: Long, limit: Long, excludeMetaThreads: Boolean): List<ContentItem<*>> {
        val referenceWhere = referencesDao.queryBuilder()
                .orderBy("sort_token", false)
                .offset(offset)
                .limit(limit)
                .where()
                .eq("account", account)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("container_id", folderId)

        // With the flag set, META_THREAD references are filtered out in SQL, so they do not take
        // up page slots.
        if (excludeMetaThreads) referenceWhere.and().not().eq("entity_type", MailEntityType.META_THREAD)

        val references = referenceWhere.query()

        val result = arrayListOf<ContentItem<*>>()
        for (ref in references) {
            // The when covers every MailEntityType value, as Kotlin requires for a when used as a
            // value.
            val obj = when (ref.entityType) {
                MailEntityType.MESSAGE -> loadMessage(account, ref.entityId)
                MailEntityType.THREAD -> loadThread(account, ref.entityId, ref.containerId)
                MailEntityType.META_THREAD -> loadMetaThread(account, ref.entityId)
            }
            if (obj == null) {
                log.e("Unable to get entity for reference $ref")
            }
            if (obj != null) {
                result.add(obj)
            }
        }
        return result
    }

    private fun loadMessage(account: String, messageId: String): ContentItem<*>? {
        return messagesDao.queryBuilder()
                .where()
                .eq("account", account)
                .and()
                .eq("_id", messageId)
                .queryForFirst()
    }

    /**
     * Resolves to the thread's representation in this folder. The subquery turns the account and
     * the thread's _id into thread id values, and the representation must also match folder_id,
     * taken from the reference's container id.
     */
    private fun loadThread(account: String, threadId: String, folderId: String): ContentItem<*>? {
        val threadsFromAccount = threadsDao.queryBuilder()
                .apply {
                    selectColumns("id")
                            .where()
                            .eq("account", account)
                            .and()
                            .eq("_id", threadId)
                }

        return threadRepresDao.queryBuilder()
                .where()
                .eq("folder_id", folderId)
                .and()
                .`in`("mail_thread", threadsFromAccount)
                .queryForFirst()
    }

    /**
     * For a meta thread, the reference's entity id is the folder id itself.
     */
    private fun loadMetaThread(account: String, folderId: String): ContentItem<*>? {
        return metaThreadsDao.queryBuilder()
                .where()
                .eq("account", account)
                .and()
                .eq("folder_id", folderId)
                .queryForFirst()
    }

    companion object {
        private val log = Log.getLog(LoadEntitiesInFolderFromReferencesDbAction::class.java)
    }
}
