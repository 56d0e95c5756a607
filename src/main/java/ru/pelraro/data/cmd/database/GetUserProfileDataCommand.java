/*
 * Reads every row of the profile table in one query, with no params and no filter by account.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

/** The shared user profiles of all the accounts; the response's items are the rows. */
public class GetUserProfileDataCommand extends DatabaseCommand<Void, UserProfileData, String> {

    public GetUserProfileDataCommand(Context context) {
        super(context, UserProfileData.class, null);
    }

    @Override
    protected AsyncDbHandler.CommonResponse<UserProfileData, String> request(Dao<UserProfileData, String> dao)
            throws SQLException {
        // The cast to Object makes Java pick the response constructor that takes an Object.
        return new AsyncDbHandler.CommonResponse<UserProfileData, String>((Object) dao.queryForAll());
    }
}
