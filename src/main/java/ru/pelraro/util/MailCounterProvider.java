package ru.pelraro.util;

import android.content.Context;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.utils.Locator;

/** The unread letters of an account, as its folders in the app's database count them. */
public class MailCounterProvider {

    private final DatabaseHelper db;

    private MailCounterProvider(DatabaseHelper db) {
        this.db = db;
    }

    public static MailCounterProvider from(Context context) {
        return new MailCounterProvider(Locator.locate(context, DatabaseHelper.class));
    }

    public int getUnreadCount(String login) throws SQLException {
        int unread = 0;
        for (MailBoxFolder folder : db.foldersDaoOf().queryForEq("account", login)) {
            unread += folder.getUnreadCount();
        }
        return unread;
    }
}
