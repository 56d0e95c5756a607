/*
 * ORMLite maps this class to the user_profile_data table with the login as primary key, so each
 * account has at most one profile row.
 */
package ru.pelraro.mailapp.service.profilesharing;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user profile of an account that the app shares with other apps: its id and when it last
 * changed (milliseconds).
 */
@DatabaseTable(tableName = UserProfileData.TABLE_NAME)
public class UserProfileData {

    public static final String TABLE_NAME = "user_profile_data";

    /**
     * id = true makes the login the primary key, stored in the _id column.
     */
    @DatabaseField(columnName = "_id", id = true)
    private String login;

    @DatabaseField(columnName = "modified_time")
    private long modifiedTime;

    @DatabaseField(columnName = "profile_id")
    private String profileId;

    /**
     * ORMLite needs a no-argument constructor to create the objects for rows it reads, and then
     * fills the fields by reflection.
     */
    public UserProfileData() {
    }

    public String getLogin() {
        return login;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getProfileId() {
        return profileId;
    }
}
