package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A letter being sent, kept until the server has it.
 */
@DatabaseTable(tableName = "send_message_persist_parameters")
public class SendMessagePersistParamsImpl implements Serializable {

    @DatabaseField(columnName = "id", generatedId = true)
    private long generatedId;

    @DatabaseField(columnName = "account")
    private String account;

    /** When the letter was first sent, in milliseconds. */
    @DatabaseField(columnName = "send_date")
    private long sendDate;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }
}
