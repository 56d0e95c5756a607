/*
 * Maps a cloud-stock file attached to a letter to a row of the attach_cloud_stock table. Its
 * fields and accessors match AttachCloud's one for one but live in a table of their own. The file
 * id doubles as the attachment id through AttachInformation, so generic attachment code needs no
 * special case. Each row links to its MailMessageContent through the messageContent column.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.AttachInformation;

/**
 * A file of the cloud stock attached to a letter's content.
 */
@DatabaseTable(tableName = "attach_cloud_stock")
public class AttachCloudStock implements Serializable, AttachInformation {

    /**
     * The row key comes from the database on insert and has nothing to do with fileId.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    /**
     * Only the content row's key is written here, so that row has to exist before this one is
     * created.
     */
    @DatabaseField(columnName = "messageContent", foreign = true)
    private MailMessageContent messageContent;

    /** The file's id in the cloud. */
    @DatabaseField(columnName = "file_id")
    private String fileId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "content_type")
    private String contentType;

    @DatabaseField(columnName = "size")
    private long size;

    /**
     * The download link and prefetchPath both remain null until a setter fills them.
     */
    @DatabaseField(columnName = "download_link")
    private String downloadLink;

    /** Where the file is kept once fetched ahead of being opened. */
    @DatabaseField(columnName = "prefetch_path")
    private String prefetchPath;

    /**
     * Hands out fileId, so setFileId is what changes the attachment id.
     */
    @Override
    public String getAttachId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getPrefetchPath() {
        return prefetchPath;
    }

    public void setPrefetchPath(String prefetchPath) {
        this.prefetchPath = prefetchPath;
    }

    public MailMessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        this.messageContent = messageContent;
    }
}
