/*
 * Opens the app's SQLite file and builds every table from the entity classes in TABLES. It also
 * acts as the DaoProvider that hands out ORMLite DAOs for the main entities. Creation goes through
 * the list in order. An upgrade drops every listed table and creates it again, so all stored data
 * is lost on any version change. Every DAO getter goes through daoOf, which turns ORMLite's
 * checked SQLException into an IllegalStateException so callers need no try blocks.
 */
package ru.pelraro.data.sqlitehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.DaoProvider;
import ru.pelraro.data.cmd.database.taxi.Address;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.KarmaUnsubscribeInfo;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.data.entities.SyncAction;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.logic.karma.DeleteActionEntity;
import ru.pelraro.logic.karma.KarmaWhitelist;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.util.push.NewMailPush;

/**
 * The app's SQLite database: one table for each entity of {@link #TABLES}, made by ORMLite from
 * the entities' annotations.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements DaoProvider {

    public static final String DATABASE_NAME = "mailbox.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops and recreates every
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Unmodifiable, so callers can read which tables exist but cannot change the list. A new
     * entity has to be added here, or its table is never created.
     */
    public static final List<Class<?>> TABLES = Collections.unmodifiableList(Arrays.<Class<?>>asList(
            MailboxProfile.class,
            MailBoxFolder.class,
            MailMessage.class,
            MailMessageContent.class,
            MailThread.class,
            MailThreadRepresentation.class,
            MetaThread.class,
            MailEntityReference.class,
            Attach.class,
            AttachLink.class,
            AttachCloud.class,
            AttachCloudStock.class,
            AttachMoney.class,
            SendMessagePersistParamsImpl.class,
            AttachPersistInfo.class,
            RemovedAttachedFileIndex.class,
            SmartReply.class,
            Filter.class,
            FilterCondition.class,
            PushFilterEntity.class,
            PushFilterActionEntity.class,
            NewMailPush.class,
            AdLocation.class,
            BannersContent.class,
            ChangeSnoozeSyncInfo.class,
            KarmaUnsubscribeInfo.class,
            DeleteActionEntity.class,
            KarmaWhitelist.class,
            SyncAction.class,
            Address.class,
            UserProfileData.class));

    private final Context context;

    public DatabaseHelper(Context context) {
        this(context, DATABASE_NAME);
    }

    /**
     * Opens the same set of tables under another file name.
     */
    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        // Keeps the application context instead of the one passed in, so a long-lived helper does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // A failure on any table comes out as an unchecked IllegalStateException with its
                // cause kept, so opening the database fails instead of going on with tables
                // missing.
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to create the tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table that does not exist in the old file
                // does not stop the drop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to drop the tables", e);
        }
        // Rebuilds from the same list, so the result matches a fresh install; oldVersion and
        // newVersion are never looked at.
        onCreate(database, connectionSource);
    }

    /**
     * Using Object as the id type lets one helper serve entities keyed by int, long or String. The
     * ORMLite helper's getDao caches DAOs, so repeated calls do not build new ones.
     */
    private <T> Dao<T, Object> daoOf(Class<T> type) {
        try {
            return getDao(type);
        } catch (SQLException e) {
            throw new IllegalStateException("No DAO for " + type.getName(), e);
        }
    }

    @Override
    public Dao<MailMessage, Object> messagesDaoOf() {
        return daoOf(MailMessage.class);
    }

    @Override
    public Dao<MailThread, Object> threadsDaoOf() {
        // This DAO finds threads by their generated key, not by the server id that getId returns.
        return daoOf(MailThread.class);
    }

    @Override
    public Dao<MailThreadRepresentation, Object> threadRepresDaoOf() {
        return daoOf(MailThreadRepresentation.class);
    }

    @Override
    public Dao<Attach, Object> attachesDaoOf() {
        return daoOf(Attach.class);
    }

    @Override
    public Dao<MailMessageContent, Object> messageContentsDaoOf() {
        return daoOf(MailMessageContent.class);
    }

    @Override
    public Dao<MailBoxFolder, Object> foldersDaoOf() {
        return daoOf(MailBoxFolder.class);
    }

    @Override
    public Dao<PushFilterEntity, Object> pushFiltersDaoOf() {
        return daoOf(PushFilterEntity.class);
    }

    @Override
    public Dao<PushFilterActionEntity, Object> pushFilterActionsDaoOf() {
        return daoOf(PushFilterActionEntity.class);
    }

    @Override
    public Dao<MailEntityReference, Object> referencesDaoOf() {
        return daoOf(MailEntityReference.class);
    }

    @Override
    public Dao<MetaThread, Object> metaThreadsDaoOf() {
        // Ids for this DAO are the generated keys, not the folder ids that MetaThread.getId
        // returns.
        return daoOf(MetaThread.class);
    }
}
