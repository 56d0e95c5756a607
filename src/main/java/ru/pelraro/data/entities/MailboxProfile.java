package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import ru.pelraro.serverapi.ServerCredentials;

/**
 * An account of the app, keyed by its login.
 */
@DatabaseTable(tableName = MailboxProfile.TABLE_NAME)
public class MailboxProfile implements Serializable, ServerCredentials {

    public static final String TABLE_NAME = "accounts";

    @DatabaseField(columnName = "_id", id = true)
    private String login;

    public MailboxProfile() {
    }

    public MailboxProfile(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
