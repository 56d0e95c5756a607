/*
 * Copies a chosen subset of one SQLite database into another by attaching the source file to the
 * destination and running INSERT ... SELECT statements, whose column lists come from the
 * destination table. transfer first copies each configured entity class outside
 * IMMUTABLE_ENTITIES, filtered by a WhereClause strategy built on the source account ids. It then
 * copies the mail data: up to batchLimit of the newest messages and thread representations per
 * folder, then their contents, smart replies, addresses, attachments and threads, each selected by
 * ids read back from the destination. Id lists pass between steps as comma-separated SQL fragments
 * built by joinColumn and groupColumnsByKey. The CancelSignal is polled between steps, and any
 * failure, cancellation included, comes back as a TransferResult.Failure.
 */
package ru.pelraro.logic.shrink;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.cmd.database.taxi.Address;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.data.sqlitehelper.TableColumns;
import ru.pelraro.logic.karma.DeleteActionEntity;
import ru.pelraro.logic.karma.KarmaWhitelist;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.utils.TimeProvider;

@LogConfig(logLevel = Level.D, logTag = "TransferImpl")
public class TransferImpl implements Transfer<TransferResult, DatabaseHelper> {

    private static final Log LOG = Log.getLog(TransferImpl.class);
    /**
     * Mail-data classes that the constructor removes from the configured entity set;
     * copyMutableEntities copies each of them through its own per-folder or per-message selection.
     */
    private final static Set<Class<?>> IMMUTABLE_ENTITIES = new LinkedHashSet<>();
    /**
     * Row filter for each first-phase class; a class with no entry falls back to
     * WhereClause.EMPTY, and its whole table is copied.
     */
    private static final Map<Class<?>, WhereClause> WHERE_CLAUSES = new HashMap<>();

    static {
        IMMUTABLE_ENTITIES.add(MailMessage.class);
        IMMUTABLE_ENTITIES.add(MailMessageContent.class);
        IMMUTABLE_ENTITIES.add(MailThread.class);
        IMMUTABLE_ENTITIES.add(MailThreadRepresentation.class);
        IMMUTABLE_ENTITIES.add(Attach.class);
        IMMUTABLE_ENTITIES.add(AttachLink.class);
        IMMUTABLE_ENTITIES.add(AttachCloud.class);
        IMMUTABLE_ENTITIES.add(AttachCloudStock.class);
        IMMUTABLE_ENTITIES.add(AttachMoney.class);
        IMMUTABLE_ENTITIES.add(SmartReply.class);
        IMMUTABLE_ENTITIES.add(Address.class);
    }

    /**
     * Per-folder row cap for messages and thread representations; the public constructor sets it
     * to 100.
     */
    private final int batchLimit;
    /**
     * Classes copied in the first phase, in the order of the given set; none of them is in
     * IMMUTABLE_ENTITIES.
     */
    private final List<Class<?>> mutableEntities;
    private final TransferConfig config;

    static {
        WHERE_CLAUSES.put(MailBoxFolder.class, WhereClause.FOR_ACCOUNTS);
        WHERE_CLAUSES.put(PushFilterEntity.class, WhereClause.FOR_ACCOUNTS);
        WHERE_CLAUSES.put(PushFilterActionEntity.class, WhereClause.FOR_PUSH_FILTERS);
        WHERE_CLAUSES.put(Filter.class, WhereClause.FOR_ACCOUNTS);
        WHERE_CLAUSES.put(FilterCondition.class, WhereClause.FOR_FILTER_CONDITIONS);
        WHERE_CLAUSES.put(SendMessagePersistParamsImpl.class, WhereClause.FOR_ACCOUNTS);
        WHERE_CLAUSES.put(NewMailPush.class, WhereClause.FOR_NEW_PUSH);
        WHERE_CLAUSES.put(AttachPersistInfo.class, WhereClause.FOR_SEND_ATTACH_INFO);
        WHERE_CLAUSES.put(RemovedAttachedFileIndex.class, WhereClause.FOR_SEND_REMOVE_ATTACH_INDEX);
        WHERE_CLAUSES.put(DeleteActionEntity.class, WhereClause.FOR_ACCOUNT_KARMA_ACTION_LAST_DAYS);
        WHERE_CLAUSES.put(KarmaWhitelist.class, WhereClause.FOR_ACCOUNTS);
    }

    /**
     * Uses a per-folder limit of 100 rows.
     */
    public TransferImpl(Set<Class<?>> mutableEntities, TransferConfig config) {
        this(100, mutableEntities, config);
    }

    /**
     * The set is copied into a new list, so later changes to the caller's set don't affect this
     * instance.
     */
    TransferImpl(int batchLimit, Set<Class<?>> mutableEntities, TransferConfig config) {
        this.batchLimit = batchLimit;
        this.mutableEntities = new ArrayList<>(mutableEntities);
        // Example: given MailMessage, Filter and KarmaWhitelist, only Filter and KarmaWhitelist
        // stay, because MailMessage is copied by the second phase.
        this.mutableEntities.removeAll(IMMUTABLE_ENTITIES);
        this.config = config;
    }

    @Override
    public TransferResult transfer(DatabaseHelper source, DatabaseHelper destination, CancelSignal cancelSignal) {
        // Runs outside the try, so a failure while attaching is thrown to the caller rather than
        // returned as a Failure.
        prepareDatabases(source, destination);
        try {
            TransferResult result = copyImmutableEntities(source, destination, cancelSignal);
            // The second phase runs only after the first returns a success; the first phase as
            // written either returns Success or throws.
            if (TransferResult.isFailure(result)) {
                return result;
            } else {
                return copyMutableEntities(source, destination, cancelSignal);
            }
        } catch (Exception e) {
            // TransferException, SQLException and the InterruptedException raised on cancellation
            // all land here and are logged and wrapped in a Failure.
            LOG.w("Transfer failed: ", e);
            return new TransferResult.Failure(e);
        } finally {
            detachDatabases(destination);
        }
    }

    // Attaches the source database to the destination as "source" so rows can be copied with INSERT ... SELECT
    private void prepareDatabases(DatabaseHelper source, DatabaseHelper destination) {
        // Resolves the source file path from the helper's context and database name; the path goes
        // inside single quotes in the ATTACH statement.
        String path = source.getContext().getDatabasePath(source.getDatabaseName()).getAbsolutePath();
        // Opens the source database through its helper before its file is attached.
        source.getReadableDatabase();
        if (destination != null) {
            final SQLiteDatabase destinationDatabase = destination.getWritableDatabase();
            // Turns off syncing and keeps the rollback journal in memory while the bulk copy runs;
            // detachDatabases restores synchronous ON and journal_mode DELETE.
            destinationDatabase.execSQL("PRAGMA synchronous = OFF");
            Cursor cursor = destinationDatabase.rawQuery("PRAGMA journal_mode = MEMORY", null);
            cursor.close();
            // From here on, source tables are reachable in destination SQL as source.`table`,
            // which buildInsertSql depends on.
            destinationDatabase.execSQL("ATTACH DATABASE '" + path + "' AS source");
        }
    }

    private void detachDatabases(DatabaseHelper database) {
        if (database != null) {
            final SQLiteDatabase writableDatabase = database.getWritableDatabase();
            // The alias must match the one used in prepareDatabases.
            writableDatabase.execSQL("DETACH source");
            writableDatabase.execSQL("PRAGMA synchronous = ON");
            Cursor cursor = writableDatabase.rawQuery("PRAGMA journal_mode = DELETE", null);
            cursor.close();
        }
    }

    /**
     * Copies each class in mutableEntities. All filter ids are read from the source first, and
     * then every INSERT runs inside one destination transaction. A cancellation or failure during
     * the inserts therefore rolls all of them back; the filter queries themselves run outside any
     * transaction.
     */
    private TransferResult copyImmutableEntities(DatabaseHelper source, DatabaseHelper destination, CancelSignal cancelSignal) throws TransferException, InterruptedException {
        Map<Class<?>, String> identifiers = new HashMap<>();
        Cursor accounts = queryAccountIds(source);
        // Account ids become a quoted list, e.g. accounts a and b give "a", "b". With no accounts
        // the list is empty, and the empty IN list of each account-filtered table matches no rows.
        String accountsWhereClause = joinColumn(accounts, ValueReader.STRING_QUOTED_FIRST);
        for (Class<?> entityClass : mutableEntities) {
            LOG.d("Transfer immutable entity " + entityClass);
            checkNotCancelled(cancelSignal);
            // The ids are stored by class in a HashMap, so the insert loop below does not follow
            // the order of mutableEntities. For EMPTY the stored value is null, which its
            // formulate ignores.
            identifiers.put(entityClass, whereClauseFor(entityClass)
                    .prepareWhereIdentifiers(source, accountsWhereClause, config));
        }
        final SQLiteDatabase database = destination.getWritableDatabase();
        database.beginTransaction();
        try {
            Set<Map.Entry<Class<?>, String>> entries = identifiers.entrySet();
            // Cancellation is checked before each INSERT; throwing here skips
            // setTransactionSuccessful, so endTransaction rolls back everything this loop
            // inserted.
            for (Map.Entry<Class<?>, String> entry : entries) {
                Class<?> entityClass = entry.getKey();
                String recordsWhere = entry.getValue();
                checkNotCancelled(cancelSignal);
                // NO_ORDER with limit 0 adds neither ORDER BY nor LIMIT, so all matching rows are
                // copied.
                executeInsert(entityClass, destination, whereClauseFor(entityClass).formulate(recordsWhere),
                        OrderBy.NO_ORDER, 0);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return new TransferResult.Success();
    }

    /**
     * Classes with no entry in WHERE_CLAUSES are copied unfiltered.
     */
    private WhereClause whereClauseFor(Class<?> entityClass) {
        return WHERE_CLAUSES.containsKey(entityClass) ? WHERE_CLAUSES.get(entityClass) : WhereClause.EMPTY;
    }

    /**
     * Cancellation shows as the signal no longer reporting running; the exception unwinds to
     * transfer, which turns it into a Failure.
     */
    private void checkNotCancelled(CancelSignal copyCancelSignal) throws InterruptedException {
        if (!copyCancelSignal.isRunning()) {
            throw new InterruptedException();
        }
    }

    /**
     * Copies the mail data in dependency order: messages and thread representations first, then
     * rows keyed by message ids, then rows keyed by content and thread ids read back from the
     * destination. There are three separate write stages, so a failure in a later stage leaves the
     * rows of earlier stages in place.
     */
    private TransferResult copyMutableEntities(DatabaseHelper source, DatabaseHelper destination, CancelSignal copyCancelSignal) throws SQLException, TransferException, InterruptedException {
        Cursor accounts = queryAccountIds(source);
        final SQLiteDatabase database = destination.getWritableDatabase();
        List<String> messagesWhereClauses = new ArrayList<>();
        List<String> threadWhereClauses = new ArrayList<>();
        // Builds one WHERE clause per folder of each source account; the source is only read here,
        // and nothing is written until the transaction below.
        while (accounts.moveToNext()) {
            checkNotCancelled(copyCancelSignal);
            String accountId = accounts.getString(0);
            Cursor folders = queryFolderIds(source, accountId);
            while (folders.moveToNext()) {
                long folderId = folders.getLong(0);
                // Example: account a with folder 5 gives WHERE (account = "a") AND (mFolder = 5).
                messagesWhereClauses.add(buildAccountFolderWhere(accountId, folderId));
                // Runs the account's thread-id query again for each folder, limiting
                // representations to that account's threads within this folder.
                threadWhereClauses.add(buildFolderWhere(source, accountId, folderId));
            }
            folders.close();
        }
        accounts.close();
        database.beginTransaction();
        try {
            checkNotCancelled(copyCancelSignal);
            // Issues one INSERT per folder, each taking the newest batchLimit messages by _id;
            // with 3 folders and the default limit, at most 300 messages are copied for the
            // account.
            insertEntities(MailMessage.class, destination, messagesWhereClauses,
                    OrderBy.descendingBy("_id"), batchLimit);
            checkNotCancelled(copyCancelSignal);
            // For each folder, the batchLimit representations with the largest last value are
            // copied.
            insertEntities(MailThreadRepresentation.class, destination, threadWhereClauses,
                    OrderBy.descendingBy("last"), batchLimit);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        checkNotCancelled(copyCancelSignal);
        // Read from the destination, so only the messages copied above decide which dependent rows
        // follow; the keys are quoted account ids and the values are quoted message-id lists.
        Map<String, String> accountMessageIds = collectMessageOwners(destination);
        // Must run before collectMessageContentIds, which reads the content rows inserted here.
        // These inserts, like the reply and address ones, run outside an explicit transaction, so
        // each commits on its own.
        copyMessageContents(destination, accountMessageIds);
        String messageContentIds = collectMessageContentIds(destination);
        // Thread ids come from the representations copied above, so only threads with at least one
        // copied representation are included.
        String threadIds = collectThreadIds(destination);
        copySmartReplies(destination, accountMessageIds);
        copyTaxiEntries(destination, accountMessageIds);
        database.beginTransaction();
        try {
            checkNotCancelled(copyCancelSignal);
            // Each attachment table is filtered by the content ids gathered above, through the
            // content column named in its copy method.
            copyAttaches(destination, messageContentIds);
            copyAttachLinks(destination, messageContentIds);
            copyAttachMoneys(destination, messageContentIds);
            copyAttachClouds(destination, messageContentIds);
            copyAttachCloudStocks(destination, messageContentIds);
            // Runs in the same transaction as the attachment copies, so a failing insert anywhere
            // in this block rolls back the attachment and thread rows together.
            copyThreads(destination, threadIds);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return new TransferResult.Success();
    }

    /**
     * Issues one INSERT per clause, each with its own ORDER BY and LIMIT, so the limit applies to
     * each clause and not to the total.
     */
    private <T> void insertEntities(Class<T> entityClass, DatabaseHelper destination,
                                    List<String> whereClauses, OrderBy orderBy, int limit) throws TransferException {
        for (String messageWhereClause : whereClauses) {
            executeInsert(entityClass, destination, messageWhereClause, orderBy, limit);
        }
    }

    /**
     * threadIds comes from collectThreadIds; when it is empty, the clause becomes id IN (), which
     * matches no rows.
     */
    private void copyThreads(DatabaseHelper destination, String threadIds) throws TransferException {
        executeInsert(MailThread.class, destination,
                buildWhere("id IN (" + threadIds + ")"),
                OrderBy.NO_ORDER, 0);
    }

    /**
     * Reads the mail_thread column of every representation row in the destination; joinColumn
     * closes the cursor.
     */
    private String collectThreadIds(DatabaseHelper destination) {
        Cursor cursor = destination.getReadableDatabase()
                .rawQuery("SELECT mail_thread FROM mail_thread_representation", null);
        return joinColumn(cursor, ValueReader.INT_FIRST);
    }

    /**
     * Combines the folder id with all thread ids of the account, e.g. WHERE (folder_id = 5) AND
     * (mail_thread IN (10, 11)).
     */
    private String buildFolderWhere(DatabaseHelper source, String accountId, long folderId) throws TransferException {
        String accountThreadIds = collectThreadIdsForAccount(source, accountId);
        return buildWhere("folder_id = " + folderId, "mail_thread IN (" + accountThreadIds + ")");
    }

    /**
     * Reads from the source, because threads are not yet in the destination at this point.
     */
    private String collectThreadIdsForAccount(DatabaseHelper source, String accountId) {
        Cursor accountThreads = source.getReadableDatabase()
                .rawQuery("SELECT id FROM mail_thread WHERE account = \"" + accountId + "\"", null);
        return joinColumn(accountThreads, ValueReader.INT_FIRST);
    }

    /**
     * The account id is placed inside double quotes unchanged.
     */
    private String buildAccountFolderWhere(String accountId, long folderId) {
        return buildWhere("account = \"" + accountId + "\"", "mFolder = " + folderId);
    }

    /**
     * Issues one INSERT per account, matching contents to messages on _id with the quoted values
     * from collectMessageOwners, e.g. WHERE (account = "a") AND (_id IN ("12", "15")).
     */
    private void copyMessageContents(DatabaseHelper destination, Map<String, String> messageIdMap) throws TransferException {
        Set<Map.Entry<String, String>> accountMessageIdsMap = messageIdMap.entrySet();
        for (Map.Entry<String, String> entry : accountMessageIdsMap) {
            String messageIds = entry.getValue();
            String accountId = entry.getKey();
            executeInsert(MailMessageContent.class, destination,
                    buildWhere("account = " + accountId, "_id IN (" + messageIds + ")"),
                    OrderBy.NO_ORDER, 0);
        }
    }

    /**
     * Matches attachments on their mMessageContent_id column against the destination content ids.
     */
    private void copyAttaches(DatabaseHelper destination, String messageContentIds) throws TransferException {
        executeInsert(Attach.class, destination, buildWhere("mMessageContent_id IN (" + messageContentIds + ")"),
                OrderBy.NO_ORDER, 0);
    }

    /**
     * Follows the same per-account pattern as copyMessageContents, matching replies through
     * message_id.
     */
    private void copySmartReplies(DatabaseHelper destination, Map<String, String> messageIdMap) throws TransferException {
        Set<Map.Entry<String, String>> accountMessageIdsMap = messageIdMap.entrySet();
        for (Map.Entry<String, String> entry : accountMessageIdsMap) {
            String messageIds = entry.getValue();
            String accountId = entry.getKey();
            executeInsert(SmartReply.class, destination,
                    buildWhere("account = " + accountId, "message_id IN (" + messageIds + ")"),
                    OrderBy.NO_ORDER, 0);
        }
    }

    /**
     * Follows the same per-account pattern, matching Address rows through msg_id.
     */
    private void copyTaxiEntries(DatabaseHelper destination, Map<String, String> messageIdMap) throws TransferException {
        Set<Map.Entry<String, String>> accountMessageIdsMap = messageIdMap.entrySet();
        for (Map.Entry<String, String> entry : accountMessageIdsMap) {
            String messageIds = entry.getValue();
            String accountId = entry.getKey();
            executeInsert(Address.class, destination,
                    buildWhere("account = " + accountId, "msg_id IN (" + messageIds + ")"),
                    OrderBy.NO_ORDER, 0);
        }
    }

    /**
     * Matches on the messageContent_id column.
     */
    private void copyAttachLinks(DatabaseHelper destination, String messageContentIds) throws TransferException {
        executeInsert(AttachLink.class, destination,
                buildWhere("messageContent_id IN (" + messageContentIds + ")"),
                OrderBy.NO_ORDER, 0);
    }

    /**
     * Matches on the messageContent column; AttachCloudStock uses the same column.
     */
    private void copyAttachClouds(DatabaseHelper destination, String messageContentIds) throws TransferException {
        executeInsert(AttachCloud.class, destination,
                buildWhere("messageContent IN (" + messageContentIds + ")"),
                OrderBy.NO_ORDER, 0);
    }

    private void copyAttachCloudStocks(DatabaseHelper destination, String messageContentIds) throws TransferException {
        executeInsert(AttachCloudStock.class, destination,
                buildWhere("messageContent IN (" + messageContentIds + ")"),
                OrderBy.NO_ORDER, 0);
    }

    /**
     * Besides the rows for the copied contents, this also copies every row whose message_content
     * is NULL.
     */
    private void copyAttachMoneys(DatabaseHelper destination, String messageContentIds) throws TransferException {
        executeInsert(AttachMoney.class, destination,
                buildWhere("message_content IN (" + messageContentIds + ") OR message_content IS NULL"),
                OrderBy.NO_ORDER, 0);
    }

    /**
     * Reads the id column of every content row in the destination as ints, joined as in "1, 2, 3".
     */
    private String collectMessageContentIds(DatabaseHelper destination) {
        Cursor idsCursor = destination.getReadableDatabase()
                .rawQuery("SELECT id FROM mail_message_content", null);
        return joinColumn(idsCursor, ValueReader.INT_FIRST);
    }

    /**
     * Column 0 is the message _id and column 1 the account, so the account becomes the key; e.g.
     * rows (12, a), (15, a) and (3, b) map "a" to "12", "15" and "b" to "3", all quoted.
     */
    private Map<String, String> collectMessageOwners(DatabaseHelper destination) {
        Cursor messageIdsToAccountsIds = destination.getReadableDatabase()
                .rawQuery("SELECT _id, account FROM mail_message", null);
        return groupColumnsByKey(messageIdsToAccountsIds, ValueReader.STRING_QUOTED_SECOND,
                ValueReader.STRING_QUOTED_FIRST);
    }

    // Groups the values by key into comma-separated lists
    private static Map<String, String> groupColumnsByKey(Cursor cursor, ValueReader key, ValueReader value) {
        // Values keep the cursor's row order within each key, but the map of keys itself is
        // unordered; an empty cursor yields an empty map.
        Map<String, StringBuilder> builders = new HashMap<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                appendGrouped(builders, key.read(cursor), value.read(cursor));
            }
        }
        Map<String, String> result = new HashMap<>();
        Set<Map.Entry<String, StringBuilder>> entries = builders.entrySet();
        for (Map.Entry<String, StringBuilder> entry : entries) {
            result.put(entry.getKey(), entry.getValue().toString());
        }
        return result;
    }

    /**
     * The first value for a key starts its builder, and later values are appended after a comma
     * and a space.
     */
    private static void appendGrouped(Map<String, StringBuilder> grouped, String key, String nextValue) {
        StringBuilder builder = grouped.get(key);
        if (builder == null) {
            grouped.put(key, new StringBuilder(nextValue));
        } else {
            builder.append(", ").append(nextValue);
        }
    }

    /**
     * Joins the reader's value from every row, e.g. ids 3, 7 and 9 give "3, 7, 9", and an empty
     * cursor gives "". The cursor is closed here in every case, so callers must not use it
     * afterwards.
     */
    private static String joinColumn(Cursor cursor, ValueReader reader) {
        StringBuilder result = new StringBuilder();
        if (cursor.getCount() > 0) {
            // Writes the first value with no separator; the loop then puts ", " before each later
            // one.
            cursor.moveToNext();
            result.append(reader.read(cursor));
            while (cursor.moveToNext()) {
                result.append(", ");
                result.append(reader.read(cursor));
            }
        }
        cursor.close();
        return result.toString();
    }

    /**
     * Account ids come from the source; each caller consumes the returned cursor and closes it.
     */
    private Cursor queryAccountIds(DatabaseHelper source) {
        return source.getReadableDatabase().rawQuery("SELECT _id FROM accounts", null);
    }

    /**
     * The account id is placed inside double quotes unchanged.
     */
    private Cursor queryFolderIds(DatabaseHelper source, String accountId) {
        return source.getReadableDatabase()
                .rawQuery("SELECT _id FROM folder WHERE account = \"" + accountId + "\"", null);
    }

    /**
     * Wraps each statement in parentheses and joins them with AND, so an OR inside a statement
     * stays grouped: ("a OR b", "c") gives WHERE (a OR b) AND (c). With no statements the result
     * is an empty string.
     */
    private String buildWhere(String... statements) {
        StringBuilder where = new StringBuilder();
        if (statements.length > 0) {
            where.append("WHERE (").append(statements[0]).append(")");
            for (int i = 1; i < statements.length; ++i) {
                where.append(" AND (").append(statements[i]).append(")");
            }
        }
        return where.toString();
    }

    /**
     * Any failure while building or running the statement is rethrown as a TransferException that
     * names the class.
     */
    private <T> void executeInsert(Class<T> entityClass, DatabaseHelper destination,
                                   String whereClause, OrderBy orderBy, int limit) throws TransferException {
        final SQLiteDatabase database = destination.getWritableDatabase();
        try {
            // The table name comes from the ORMLite table configuration of the class.
            String tableName = DatabaseTableConfig.extractTableName(entityClass);
            String sql = buildInsertSql(database, tableName, whereClause, orderBy, limit);
            database.execSQL(sql);
        } catch (Exception e) {
            throw new TransferException(entityClass, e);
        }
    }

    private String buildInsertSql(SQLiteDatabase database, String tableName, String whereClause, OrderBy orderBy, int limit) {
        // Columns are taken from the destination table and reused for the source side, so each of
        // them must also exist in the source table under the same name.
        Set<String> columns = TableColumns.columnsOf(database, tableName);
        final String accountsValue = TextUtils.join(", ", columns);
        // The same joined string is used on both sides, so columns line up by position; e.g.
        // columns id and account give INSERT INTO `folder` (id, account) SELECT id, account FROM
        // source.`folder` WHERE ... ORDER BY _id DESC LIMIT 100.
        StringBuilder sql = new StringBuilder()
                .append("INSERT INTO `").append(tableName).append("` (")
                .append(accountsValue).append(") SELECT ")
                .append(accountsValue).append(" FROM source.`").append(tableName).append("` ")
                .append(whereClause).append(" ")
                .append(orderBy.toSql());
        // A limit of 0 or less writes no LIMIT clause.
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /**
     * Two-step filter: prepareWhereIdentifiers reads the matching ids from the source using the
     * account list, and formulate wraps that id list into the WHERE clause of the INSERT.
     */
    private enum WhereClause {
        EMPTY {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config) {
                // The null is harmless, because formulate here ignores its argument.
                return null;
            }

            @Override
            String formulate(String whereId) {
                return "";
            }
        },
        FOR_ACCOUNTS {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config) {
                return accountsWhereClause;
            }

            @Override
            String formulate(String whereId) {
                // Here whereId is the quoted account list itself, with no extra query.
                return "WHERE account IN (" + whereId + ")";
            }
        },
        FOR_PUSH_FILTERS {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config) {
                // Selects, as longs, the _id of push_filter_item rows that belong to the accounts;
                // the action rows are then matched on item_id.
                return TransferImpl.joinColumn(selectIdsIfAccountExists(source, "push_filter_item", "_id", "account", accountsWhereClause), ValueReader.LONG_FIRST);
            }

            @Override
            String formulate(String whereId) {
                return "WHERE item_id IN ( " + whereId + ")";
            }
        },
        FOR_FILTER_CONDITIONS {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config) {
                // Filter ids are read as quoted strings and matched against filter_id in the
                // condition rows.
                return TransferImpl.joinColumn(selectIdsIfAccountExists(source, "filters_table", "id", "account", accountsWhereClause), ValueReader.STRING_QUOTED_FIRST);
            }

            @Override
            String formulate(String whereId) {
                return "WHERE filter_id IN ( " + whereId + ")";
            }
        },
        FOR_ACCOUNT_KARMA_ACTION_LAST_DAYS {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config) {
                // config.getDays() is subtracted from now() unchanged, so it must use the same
                // unit as the clock and delete_date; e.g. now 1000 and days 200 keep actions with
                // delete_date >= 800.
                long daysAgo = config.getClock().now() - config.getDays();
                // The cutoff is passed as a bound string argument, while the account list is
                // written into the SQL text.
                return joinColumn(source.getReadableDatabase().rawQuery(""
                                + "SELECT _id FROM delete_action "
                                + "WHERE account IN (" + accountsWhereClause + ") "
                                + " AND delete_date >= ? ",
                        new String[]{"" + daysAgo}), ValueReader.INT_FIRST);
            }

            @Override
            String formulate(String whereId) {
                return "WHERE _id IN ( " + whereId + ")";
            }
        },
        FOR_NEW_PUSH {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config) {
                // Message ids of the accounts, read from the source as quoted strings, select push
                // rows by message_id.
                return TransferImpl.joinColumn(selectIdsIfAccountExists(source, "mail_message", "_id", "account", accountsWhereClause), ValueReader.STRING_QUOTED_FIRST);
            }

            @Override
            String formulate(String whereId) {
                return "WHERE message_id IN ( " + whereId + ")";
            }
        },
        FOR_SEND_ATTACH_INFO {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config) {
                // Ids of the accounts' send_message_persist_parameters rows, read as longs, select
                // attach-info rows by send_params_id.
                return TransferImpl.joinColumn(selectIdsIfAccountExists(source, "send_message_persist_parameters", "id", "account", accountsWhereClause), ValueReader.LONG_FIRST);
            }

            @Override
            String formulate(String whereId) {
                return "WHERE send_params_id IN ( " + whereId + ")";
            }
        },
        FOR_SEND_REMOVE_ATTACH_INDEX {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config) {
                // Uses the same id source and column as FOR_SEND_ATTACH_INFO, applied to the
                // removed-attachment index table.
                return TransferImpl.joinColumn(selectIdsIfAccountExists(source, "send_message_persist_parameters", "id", "account", accountsWhereClause), ValueReader.LONG_FIRST);
            }

            @Override
            String formulate(String whereId) {
                return "WHERE send_params_id IN ( " + whereId + ")";
            }
        };

        /**
         * Builds the WHERE clause, or "" for EMPTY, from the value that prepareWhereIdentifiers
         * returned.
         */
        abstract String formulate(String whereId);
        /**
         * Runs against the source before any destination write; accountsWhereClause is the quoted,
         * comma-separated list of account ids.
         */
        abstract String prepareWhereIdentifiers(DatabaseHelper source, String accountsWhereClause, TransferConfig config);

        /**
         * Returns the id column of tableName rows whose account column lies in the given list;
         * callers pass the cursor to joinColumn, which closes it.
         */
        protected Cursor selectIdsIfAccountExists(DatabaseHelper source, String tableName,
                                                  String id, String account, String accountWhereClause) {
            return source.getReadableDatabase().rawQuery("SELECT " + id + " FROM " + tableName + " WHERE " + account + " IN"
                    + " (" + accountWhereClause + ")", null);
        }
    }

    /**
     * Supplies the ORDER BY fragment that buildInsertSql appends after the WHERE clause.
     */
    private static class OrderBy {

        private enum Sort {
            ASC, DESC, NONE;
        }

        /**
         * Produces an empty fragment, so no ORDER BY is written.
         */
        final static OrderBy NO_ORDER = new OrderBy("", Sort.NONE);

        private final String column;
        private final Sort sort;

        static OrderBy descendingBy(String column) {
            return new OrderBy(column, Sort.DESC);
        }

        /**
         * For example, descendingBy("last") gives "ORDER BY last DESC".
         */
        String toSql() {
            return sort != Sort.NONE ? "ORDER BY " + column + " " + sort.name() : "";
        }

        private OrderBy(String column, Sort sort) {
            this.column = column;
            this.sort = sort;
        }
    }

    /**
     * Settings read only by FOR_ACCOUNT_KARMA_ACTION_LAST_DAYS: the clock gives the current time,
     * and days is subtracted from it to set the oldest delete action kept.
     */
    public static class TransferConfig {
        private final TimeProvider clock;
        private final long days;

        public TransferConfig(TimeProvider clock, long days) {
            this.clock = clock;
            this.days = days;
        }

        public TimeProvider getClock() {
            return clock;
        }

        public long getDays() {
            return days;
        }
    }

    /**
     * Turns the current cursor row into the text placed in generated SQL lists; the FIRST readers
     * use column 0 and the SECOND reader uses column 1.
     */
    private static interface ValueReader {

        ValueReader INT_FIRST = new ValueReader() {
            @Override
            public String read(Cursor cursor) {
                return Integer.toString(cursor.getInt(0));
            }
        };
        ValueReader LONG_FIRST = new ValueReader() {
            @Override
            public String read(Cursor cursor) {
                return Long.toString(cursor.getLong(0));
            }
        };
        ValueReader STRING_QUOTED_FIRST = new ValueReader() {
            @Override
            public String read(Cursor cursor) {
                // Wraps the text in double quotes, the form used for account, filter and message
                // ids in the generated comparisons and IN lists.
                return "\"" + cursor.getString(0) + "\"";
            }
        };
        ValueReader STRING_QUOTED_SECOND = new ValueReader() {
            @Override
            public String read(Cursor cursor) {
                // Used for the account column of the message rows in collectMessageOwners.
                return "\"" + cursor.getString(1) + "\"";
            }
        };

        String read(Cursor cursor);
    }
}
