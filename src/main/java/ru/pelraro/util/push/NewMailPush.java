package ru.pelraro.util.push;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A push notification of a new letter.
 */
@DatabaseTable(tableName = "new_mail_push")
public class NewMailPush implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "message_id")
    private String messageId;
}
