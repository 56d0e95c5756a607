/*
 * Maps one plain attachment of a letter to a row of the attach table through ORMLite annotations,
 * with getters and setters that are filled when a letter is read. Each row points to the
 * MailMessageContent it belongs to. The attachment's id and name are also exposed through
 * AttachInformation, which the cloud attachment kinds implement too.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.AttachInformation;

/**
 * A file attached to a letter's content.
 */
@DatabaseTable(tableName = "attach")
public class Attach implements Serializable, AttachInformation {

    /**
     * The database assigns this row key on insert, and it is separate from attachId.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    /**
     * No column name is given, so ORMLite names the column after the field with "_id" appended,
     * and renaming the field renames the column. Only the content's key is written, so that
     * content must already be stored.
     */
    @DatabaseField(foreign = true)
    private MailMessageContent mMessageContent;

    /** The attachment's id within its letter. */
    @DatabaseField(columnName = "attach_id")
    private String attachId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "content_type")
    private String contentType;

    @DatabaseField(columnName = "size")
    private long size;

    /** Where a small picture of the attachment is had, for images; null for other files. */
    @DatabaseField(columnName = "preview_url")
    private String previewUrl;

    @Override
    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }
}
