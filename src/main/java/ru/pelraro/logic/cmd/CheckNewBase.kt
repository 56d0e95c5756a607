/*
 * Queues two children at construction and reacts to their results one at a time. The sync actions'
 * result is ignored, so a failed sync does not stop the request. The subclass splits the request's
 * answer into entities to store and findings to report. The storage child then decides the final
 * status, while the findings wait in a field between those two steps. Subclasses fix the answer
 * type S, the finding type T and the container id type ID.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.action.InsertMailEntitiesDbAction
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.MailEntityReferenceFactory
import ru.pelraro.logic.content.MailEntityType
import ru.pelraro.logic.content.sync.SyncActionsCommand
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.utils.Locator

/**
 * Checks a page of a mail container for news: first tells the server of the account's changes kept
 * as sync actions, then runs the server's request for the page and, when the server answers OK,
 * stores the entities of the answer in the app's database, new ones added and known ones brought up
 * to date, but for letters with local changes the server has not been told of yet, and, unless told
 * not to, lists them in the page's folder. The result is the server's refusal, or OK with a
 * ResultCheckNewHolder of what the check found.
 */
abstract class CheckNewBase<ID, S, T>(protected val context: Context,
                                      val loadParams: LoadMailsParams<ID>,
                                      private val request: BaseMailCommand<*, *>,
                                      private val listsEntities: Boolean = true) : MailboxCommand() {

    /**
     * Empty until the request succeeds. It is set just before the storage child is queued and read
     * when that child finishes.
     */
    private var found: List<T> = emptyList()

    init {
        addCommand(SyncActionsCommand(context, loadParams.mailboxContext))
        addCommand(request)
    }

    /** The entities of the server's answer that the database keeps. */
    protected abstract fun entitiesOf(data: S): List<ContentItem<*>>

    /** What the check found, as its result tells it. */
    protected abstract fun foundOf(data: S, entities: List<ContentItem<*>>): List<T>

    override fun <R> onExecuteCommand(command: BaseMailCommand<*, R>, selector: Command): R {
        val result = super.onExecuteCommand(command, selector)
        if (command === request) {
            if (NetworkCommand.statusOK(result)) {
                @Suppress("UNCHECKED_CAST")
                val data = (result as CommandStatus<*>).data as S
                val entities = entitiesOf(data)
                found = foundOf(data, entities)
                // References are stored only when the container id is a Long and listing was asked
                // for. A thread or search id gives null, and then only the entities are stored.
                addCommand(StoreEntities(context, loadParams.account, (loadParams.containerId as? Long)?.takeIf { listsEntities },
                        loadParams.offset == 0, entities))
            } else {
                // A refused request becomes the result at once, and nothing is stored.
                setResult(result)
            }
        } else if (command is StoreEntities) {
            val stored = DatabaseCommand.isSuccessful(result as CommonResponse<*, *>?)
            // A failed write becomes a bare ERROR, and the findings are dropped even though the
            // server answered OK.
            setResult(if (stored) CommandStatus.OK(ResultCheckNewHolder(loadParams.containerId, found)) else CommandStatus.ERROR<Any>())
        }
        return result
    }

    /**
     * Stores the entities and, for a folder's list, their references in the folder (each in place of its former one);
     * the folder's references in the part of the list the answer covers that the answer no longer holds go.
     */
    private class StoreEntities(private val context: Context, private val login: String, private val folderId: Long?,
                                private val firstPage: Boolean, entities: List<ContentItem<*>>)
        : DatabaseCommand<List<ContentItem<*>>, MailMessage, Any>(context, MailMessage::class.java, entities) {
        override fun request(dao: Dao<MailMessage, Any>): CommonResponse<MailMessage, Any> {
            // Collects the ids of this account's letters whose changes column is not zero. Those
            // letters are left out of the insert below, so the server's copy does not overwrite
            // edits that have not been sent yet. Entities of other kinds are always inserted.
            val changed = dao.queryBuilder().where().eq("account", SelectArg(login)).and().ne("changes", 0).query().map { it.id }
            val db = Locator.locate(context, DatabaseHelper::class.java)
            val stored = InsertMailEntitiesDbAction(db).insertEntities(params.filter { it !is MailMessage || it.id !in changed })
            folderId?.let { storeReferences(db, it) }
            return CommonResponse(stored)
        }

        private fun storeReferences(db: DatabaseHelper, folderId: Long) {
            val factory = MailEntityReferenceFactory(folderId)
            val references = db.referencesDaoOf()
            // A thread with no representation in this folder has no place in its list and gets no
            // reference. If nothing is left, there is no oldest token, and the range deletion
            // below is skipped.
            val fresh = params.filter { it !is MailThread || it.getRepresentationByFolder(folderId) != null }
                    .map { it.acceptVisitor(factory) }
            // the part covered: from the answer's oldest item up (on a later page, to its newest); a check of the
            // meta threads alone covers only the meta threads
            fresh.minOfOrNull { it.sortToken }?.let { oldest ->
                references.deleteBuilder().apply {
                    where().eq("account", SelectArg(login)).and().eq("container_id", SelectArg(folderId.toString()))
                            .and().ge("sort_token", SelectArg(oldest)).apply {
                                // A later page also bounds the deletion from above, so references
                                // belonging to other pages survive. For example, with answer
                                // tokens from A to M, page two clears only A through M, while page
                                // one clears everything from A up.
                                if (!firstPage) and().le("sort_token", SelectArg(fresh.maxOf { it.sortToken }))
                                if (params.all { it is MetaThread }) and().eq("entity_type", SelectArg(MailEntityType.META_THREAD))
                            }
                }.delete()
            }
            // Each reference replaces any row with the same account, container, kind and id,
            // including a row outside the range cleared above. So an item whose sort token changed
            // still ends with exactly one row.
            fresh.forEach { reference ->
                        references.deleteBuilder().apply {
                            where().eq("account", SelectArg(reference.accountName))
                                    .and().eq("container_id", SelectArg(reference.containerId))
                                    .and().eq("entity_type", SelectArg(reference.entityType))
                                    .and().eq("entity_id", SelectArg(reference.entityId))
                        }.delete()
                        references.create(reference)
                    }
        }
    }

    /** What a check of the container found on the server. */
    class ResultCheckNewHolder<ID, T>(val containerId: ID, private val items: List<T>) {
        fun getItems(): List<T> = items
    }
}
