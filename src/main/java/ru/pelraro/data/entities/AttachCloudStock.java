package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A file of the cloud stock attached to a letter's content.
 */
@DatabaseTable(tableName = "attach_cloud_stock")
public class AttachCloudStock implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "messageContent", foreign = true)
    private MailMessageContent messageContent;
}
