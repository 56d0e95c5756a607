/*
 * Maps one row of removed_attached_file_index, with its own generated key and a foreign key to the
 * send-parameters row of the letter it belongs to.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An attachment removed from a letter being sent.
 */
@DatabaseTable(tableName = "removed_attached_file_index")
public class RemovedAttachedFileIndex implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "send_params_id", foreign = true)
    private SendMessagePersistParamsImpl sendParams;
}
