/*
 * Maps a link to an oversized file into the attach_link table, holding only its own key and the
 * content it belongs to.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A link to a file too large to attach, sent with a letter's content.
 */
@DatabaseTable(tableName = "attach_link")
public class AttachLink implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(foreign = true)
    private MailMessageContent messageContent;
}
