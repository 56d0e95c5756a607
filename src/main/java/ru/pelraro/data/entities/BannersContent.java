/*
 * Stores an ad banner as a row of banners_content whose only data is a link to its AdLocation.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An advertising banner with the location (folders, threads, screens) it is shown in.
 */
@DatabaseTable(tableName = "banners_content")
public class BannersContent implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    /**
     * With foreignAutoCreate, creating a banner whose location has no id yet inserts the location
     * first. With foreignAutoRefresh, every banner read makes a further query for its location.
     */
    @DatabaseField(columnName = "location", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private AdLocation location;

    public AdLocation getLocation() {
        return location;
    }

    public void setLocation(AdLocation location) {
        this.location = location;
    }
}
