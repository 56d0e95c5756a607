/*
 * Stores a money transfer as a row of attach_money keyed by a generated id, linked through
 * message_content to the content it belongs to.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A money transfer attached to a letter's content, or to none.
 */
@DatabaseTable(tableName = "attach_money")
public class AttachMoney implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "message_content", foreign = true)
    private MailMessageContent messageContent;
}
