/*
 * A subclass fills in one step of a default chain: request calls query, query calls execute, and
 * execute throws. A subclass must override at least one of them, and overriding an earlier step
 * skips the later ones. onExecute looks up the DatabaseHelper from the context on every run. It
 * catches every Exception, including the UnsupportedOperationException from execute, and returns
 * it inside the response instead of throwing.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.utils.Locator;

/**
 * A command over the app's database: it hands the DAO of its entity to {@link #request(Dao)}
 * (which subclasses override under that name, as {@link #query(Dao)} or as {@link #execute(Dao)})
 * on the single "DATABASE" executor, and answers with its response, or with the error it threw.
 */
public abstract class DatabaseCommand<P, T, ID> extends BaseMailCommand<P, AsyncDbHandler.CommonResponse<T, ID>> {

    private final Context context;
    private final Class<T> entityClass;

    protected DatabaseCommand(Context context, Class<T> entityClass, P params) {
        super(params);
        // Only the application context is kept, so a queued command holds no activity.
        this.context = context.getApplicationContext();
        this.entityClass = entityClass;
    }

    /**
     * Null counts as a failure, so callers can pass a response that was never produced.
     */
    public static boolean isSuccessful(AsyncDbHandler.CommonResponse<?, ?> response) {
        return response != null && !response.hasError();
    }

    protected AsyncDbHandler.CommonResponse<T, ID> request(Dao<T, ID> dao) throws SQLException {
        return query(dao);
    }

    protected AsyncDbHandler.CommonResponse<T, ID> query(Dao<T, ID> dao) throws SQLException {
        return execute(dao);
    }

    protected AsyncDbHandler.CommonResponse<T, ID> execute(Dao<T, ID> dao) throws SQLException {
        throw new UnsupportedOperationException(getClass().getName() + " overrides none of request, query, execute");
    }

    /** The DAO of another table of the same database, for joins and sub-queries. */
    public <E> Dao<E, Object> getDao(Class<E> type) throws SQLException {
        return Locator.locate(context, DatabaseHelper.class).getDao(type);
    }

    @Override
    protected Object onExecute(Command selector) {
        try {
            // The explicit type arguments make the helper's DAO match this command's entity and id
            // types.
            return request(Locator.locate(context, DatabaseHelper.class).<Dao<T, ID>, T>getDao(entityClass));
        } catch (Exception e) {
            return new AsyncDbHandler.CommonResponse<T, ID>(e);
        }
    }

    @Override
    protected CodeExecutor selectCodeExecutor(Command selector) {
        // Every database command shares the one executor named DATABASE, so database commands
        // never run at the same time as each other.
        return selector.getSingleCommandExecutor("DATABASE");
    }
}
