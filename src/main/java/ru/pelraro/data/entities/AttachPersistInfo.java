package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A file attached to a letter being sent.
 */
@DatabaseTable(tableName = "attach_persist_info")
public class AttachPersistInfo implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "send_params_id", foreign = true)
    private SendMessagePersistParamsImpl sendParams;
}
