/*
 * Maps one suggested reply as a row of smart_reply, tied to an account and to a letter's message
 * id. The constructor with arguments builds a new row, and the empty one lets ORMLite build the
 * rows it reads. Only the text can be read back through this class.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A reply the server suggests for a letter.
 */
@DatabaseTable(tableName = "smart_reply")
public class SmartReply implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "account")
    private String account;

    @DatabaseField(columnName = "message_id")
    private String messageId;

    @DatabaseField(columnName = "text")
    private String text;

    public SmartReply() {
    }

    public SmartReply(String account, String messageId, String text) {
        this.account = account;
        this.messageId = messageId;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
