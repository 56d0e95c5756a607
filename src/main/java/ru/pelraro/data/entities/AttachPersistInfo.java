/*
 * Stores, in attach_persist_info, the path, display name and content type of a file queued with an
 * outgoing letter, linked to that letter's send parameters. The full constructor fixes the values,
 * and they are only read afterwards.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A file attached to a letter being sent: the app's copy of it, kept until the letter is sent.
 */
@DatabaseTable(tableName = "attach_persist_info")
public class AttachPersistInfo implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "send_params_id", foreign = true)
    private SendMessagePersistParamsImpl sendParams;

    @DatabaseField(columnName = "path")
    private String path;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "content_type")
    private String contentType;

    /**
     * ORMLite needs this constructor to build the objects for rows read from the table before it
     * fills their fields.
     */
    public AttachPersistInfo() {
    }

    public AttachPersistInfo(SendMessagePersistParamsImpl sendParams, String path, String name, String contentType) {
        this.sendParams = sendParams;
        this.path = path;
        this.name = name;
        this.contentType = contentType;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }
}
