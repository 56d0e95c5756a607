package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A file attached to a letter's content.
 */
@DatabaseTable(tableName = "attach")
public class Attach implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(foreign = true)
    private MailMessageContent mMessageContent;
}
