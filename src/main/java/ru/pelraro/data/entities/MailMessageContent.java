/*
 * Maps a letter's body to a row of mail_message_content keyed by a generated id, with the server
 * id and account stored as plain columns. Besides the stored body, it carries several values in
 * memory only: the sender, the DKIM result, the taxi meta, the send date, and the lists of
 * attachments and smart replies. The getters expose these lists for callers to fill. Dkim.from
 * turns the server's check result into an enum value.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.MetaTaxi;

/**
 * The body of a letter, stored apart from its header; _id is the letter's server id. Attachments
 * point at the generated id.
 */
@DatabaseTable(tableName = MailMessageContent.TABLE_NAME)
public class MailMessageContent implements Serializable {

    public static final String TABLE_NAME = "mail_message_content";

    /**
     * The attachment tables' foreign columns store this value, so the content row must be created
     * first, and until then the value is 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "_id")
    private String id;

    @DatabaseField(columnName = "account")
    private String accountName;

    @DatabaseField(columnName = "body")
    private String body;

    /** The letter's sender as the server gave it with the content, or null. */
    private String from;

    /** What the server's DKIM check said of the sender, or null when it did not check. */
    private Dkim dkim;

    /** The taxi ride the letter tells of (its schema.org reservation meta), or null. */
    private MetaTaxi taxiMeta;

    /** When the letter was sent, in milliseconds. */
    private long sendDate;

    /** The attachments the content was read with; stored as rows of their own tables. */
    private final List<Attach> attaches = new ArrayList<>();
    /**
     * Like attaches, these lists are final and returned as is, so callers add to them directly,
     * and ORMLite does not store them with this row.
     */
    private final List<AttachCloud> attachesCloud = new ArrayList<>();
    private final List<AttachCloudStock> attachesCloudStock = new ArrayList<>();
    private final List<SmartReply> smartReplies = new ArrayList<>();

    public int getGeneratedId() {
        return generatedId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<Attach> getAttaches() {
        return attaches;
    }

    public List<AttachCloud> getAttachesCloud() {
        return attachesCloud;
    }

    public List<AttachCloudStock> getAttachesCloudStock() {
        return attachesCloudStock;
    }

    public List<SmartReply> getSmartReplies() {
        return smartReplies;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Dkim getDkim() {
        return dkim;
    }

    public void setDkim(Dkim dkim) {
        this.dkim = dkim;
    }

    public MetaTaxi getTaxiMeta() {
        return taxiMeta;
    }

    public void setTaxiMeta(MetaTaxi taxiMeta) {
        this.taxiMeta = taxiMeta;
    }

    /**
     * sendDate has no column, so content loaded from the table reads 0 here until it is set.
     */
    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    /** The result of the DKIM check of the letter's sender, as the server names it. */
    public enum Dkim {
        PASS, FAIL, NEUTRAL;

        /** The result of the name, or null. */
        public static Dkim from(String name) {
            for (Dkim dkim : values()) {
                // Compares names ignoring case, so "pass" or "Pass" gives PASS. A null name
                // matches nothing because equalsIgnoreCase returns false for null, and an unknown
                // word such as "softfail" also yields null.
                if (dkim.name().equalsIgnoreCase(name)) {
                    return dkim;
                }
            }
            return null;
        }
    }
}
