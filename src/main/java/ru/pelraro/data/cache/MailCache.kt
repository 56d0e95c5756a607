/*
 * Reads mail entities from the ORMLite DAOs on every call; nothing is held in memory between
 * calls. TableCache turns a Query into a QueryBuilder, mapping each Column to the table's column
 * name and sorting newest first when a sort column is given. The subclasses fix that mapping per
 * table, and ThreadsCache replaces the account condition with a subquery. currentLogin is read on
 * every account-scoped call, so a change of account applies at once.
 */
package ru.pelraro.data.cache

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.sqlitehelper.DatabaseHelper

/**
 * The mail items of the app's database as the lists read them: each cache selects the rows of its
 * table that a query names, newest first, straight from the database, so it always shows what the
 * last sync stored.
 */
class MailCache(db: DatabaseHelper, currentLogin: () -> String?) {
    val mailHeadersCache = MessagesCache(db.messagesDaoOf(), currentLogin)
    val mailThreadsCache = ThreadsCache(db, currentLogin)
    val foldersCache = FoldersCache(db.foldersDaoOf(), currentLogin)
    /**
     * Meta threads can be filtered only by account and folder_id and are sorted by last,
     * descending; any other column throws IllegalArgumentException.
     */
    val metaThreadsCache = TableCache(db.metaThreadsDaoOf(), mapOf(Columns.ACCOUNT to "account", Columns.FOLDER to "folder_id"), "last", currentLogin)

    /** Another name of [foldersCache]. */
    fun getFolderStorage() = foldersCache
}

open class TableCache<T>(protected val dao: Dao<T, Any?>,
                         private val columns: Map<Column<*, *>, String>,
                         private val newestFirst: String?,
                         private val currentLogin: () -> String?) {

    /** The rows of the current account. */
    val all: List<T>
        get() = ofCurrentAccount(SelectQuery.Builder())

    /**
     * With no current login the result is an empty list and no query runs; otherwise the account
     * condition is added to the caller's builder.
     */
    protected fun ofCurrentAccount(query: SelectQuery.Builder): List<T> =
            currentLogin()?.let { select(query.equal(Columns.ACCOUNT, it).build()) } ?: emptyList()

    fun select(query: Query<*>): List<T> {
        val builder = dao.queryBuilder()
        if (newestFirst != null) builder.orderBy(newestFirst, false)
        if (query.limit() > 0) builder.limit(query.limit().toLong())
        // With no conditions the whole table is read, rows of every account included, still sorted
        // and limited.
        if ((query.equalConditions() + query.includeConditions() + query.excludeConditions() + query.likeConditions()).isEmpty() && query.rangeConditions().isEmpty()) return builder.query()
        val where = builder.where()
        var clauses = 0
        for ((column, value) in query.equalConditions()) {
            condition(where, column, listOf(value), false)
            clauses++
        }
        // Values of one column are grouped into a single clause, so include(FOLDER, 1) and
        // include(FOLDER, 2) become folder IN (1, 2).
        for ((column, values) in query.includeConditions().groupBy({ it.first }, { it.second })) {
            condition(where, column, values, false)
            clauses++
        }
        for ((column, values) in query.excludeConditions().groupBy({ it.first }, { it.second })) {
            condition(where, column, values, true)
            clauses++
        }
        // All like conditions form one OR clause that matches any part of the text; subject and
        // snippet both given "tax" match rows where either contains it.
        if (query.likeConditions().isNotEmpty()) {
            for ((column, text) in query.likeConditions()) {
                where.like(columnOf(column), "%$text%")
            }
            where.or(query.likeConditions().size)
            clauses++
        }
        // Each range adds two clauses, the lower bound inclusive and the upper exclusive, and a
        // null bound widens to the Long limit.
        for ((column, from, to) in query.rangeConditions()) {
            where.ge(columnOf(column), from ?: Long.MIN_VALUE)
            where.lt(columnOf(column), to ?: Long.MAX_VALUE)
            clauses += 2
        }
        // where.and(n) joins the last n clauses, so the count must include every clause added
        // above. An account condition plus one date range gives 3, and a single clause needs no
        // join.
        if (clauses > 1) where.and(clauses)
        return builder.query()
    }

    protected open fun condition(where: Where<T, Any?>, column: Column<*, *>, values: List<Any?>, exclude: Boolean) {
        // Exclusion always uses NOT IN, even for one value, while a single included value uses eq.
        if (exclude) where.notIn(columnOf(column), values) else if (values.size == 1) where.eq(columnOf(column), values[0]) else where.`in`(columnOf(column), values)
    }

    /**
     * Columns are looked up by instance, so only the shared Columns objects match.
     */
    protected fun columnOf(column: Column<*, *>) = columns[column] ?: throw IllegalArgumentException("No column ${column.name} in ${dao.tableName}")
}

/**
 * With the default login supplier, every account-scoped read is empty.
 */
class MessagesCache(dao: Dao<MailMessage, Any?>, currentLogin: () -> String? = { null }) : TableCache<MailMessage>(dao,
        mapOf(Columns.ACCOUNT to "account", Columns.FOLDER to "mFolder", Columns.THREAD to "mail_thread_id", Columns.SUBJECT to "subject", Columns.SNIPPET to "snippet", Columns.DATE to "date"), "date", currentLogin) {
    /** The newest letters of a folder of the current account. */
    fun getAll(folderId: Long, limit: Int): List<MailMessage> = ofCurrentAccount(SelectQuery.Builder(Columns.FOLDER, folderId).limit(limit))
}

/** The threads' representations in folders; their account is the account of their thread. */
class ThreadsCache(private val db: DatabaseHelper, currentLogin: () -> String?)
    : TableCache<MailThreadRepresentation>(db.threadRepresDaoOf(), mapOf(Columns.FOLDER to "folder_id", Columns.ACCOUNT to "mail_thread"), "last", currentLogin) {
    /**
     * In threads the account column holds the thread, so an account condition becomes mail_thread
     * IN (ids of threads whose account is among the values), negated for exclusion.
     */
    override fun condition(where: Where<MailThreadRepresentation, Any?>, column: Column<*, *>, values: List<Any?>, exclude: Boolean) {
        if (column !== Columns.ACCOUNT) return super.condition(where, column, values, exclude)
        val threads: QueryBuilder<*, *> = db.threadsDaoOf().queryBuilder().selectColumns("id").apply { where().`in`("account", values) }
        if (exclude) where.not().`in`("mail_thread", threads) else where.`in`("mail_thread", threads)
    }
}

/** The folders of the current account. */
class FoldersCache(dao: Dao<MailBoxFolder, Any?>, currentLogin: () -> String?)
    : TableCache<MailBoxFolder>(dao, mapOf(Columns.ACCOUNT to "account", Columns.FOLDER to "_id"), null, currentLogin) {
    /**
     * Here FOLDER maps to the folder's own _id, so the query finds the folder itself within the
     * current account.
     */
    fun getById(id: Long): MailBoxFolder? = ofCurrentAccount(SelectQuery.Builder(Columns.FOLDER, id)).firstOrNull()
    fun getFolders(): List<MailBoxFolder> = all
}
