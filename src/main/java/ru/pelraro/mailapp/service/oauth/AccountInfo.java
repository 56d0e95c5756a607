/*
 * Packs the mail app's accounts for another app: each account's login, names, avatar, mail counts
 * and profile data are flattened into a Parcel. The static factories build the result Bundle,
 * which always carries an OperationStatus code. Only a RESULT_OK bundle also holds the parcelable
 * list, so the status int tells whether to look for accounts at all.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;

/**
 * One of the mail app's accounts as another app sees it; the account list travels in a Bundle
 * with its status under "status" and the accounts under "accounts".
 */
public class AccountInfo implements Parcelable {

    /**
     * Bundle key of the int from OperationStatus.getCode(); every factory bundle has it.
     */
    public static final String KEY_STATUS = "status";
    /**
     * Bundle key of the ArrayList<AccountInfo>; only ofAccounts sets it.
     */
    public static final String KEY_ACCOUNTS = "accounts";

    private final String login;
    @Nullable
    private final String firstName;
    @Nullable
    private final String lastName;
    private final String avatarUrl;
    /**
     * The unread and total counts travel as plain ints, and nothing here checks their range or
     * that unread is at most total.
     */
    private final int unreadEmails;
    private final int totalEmails;
    @Nullable
    private final Date profileModified;
    @Nullable
    private final String profileId;
    private final String openInboxText;

    public AccountInfo(String login, @Nullable String firstName, @Nullable String lastName, String avatarUrl,
                       int unreadEmails, int totalEmails, @Nullable Date profileModified,
                       @Nullable String profileId, String openInboxText) {
        this.login = login;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarUrl = avatarUrl;
        this.unreadEmails = unreadEmails;
        this.totalEmails = totalEmails;
        this.profileModified = profileModified;
        this.profileId = profileId;
        this.openInboxText = openInboxText;
    }

    /**
     * Rebuilds an account from a Parcel that writeToParcel wrote, reading the fields in exactly
     * the same order; strings written as null come back as null.
     */
    protected AccountInfo(Parcel parcel) {
        login = parcel.readString();
        firstName = parcel.readString();
        lastName = parcel.readString();
        avatarUrl = parcel.readString();
        unreadEmails = parcel.readInt();
        totalEmails = parcel.readInt();
        long modified = parcel.readLong();
        // Any negative long means no date: -1 from writeToParcel gives null, while 1500 gives new
        // Date(1500).
        profileModified = modified < 0 ? null : new Date(modified);
        profileId = parcel.readString();
        openInboxText = parcel.readString();
    }

    /**
     * Success bundle with status RESULT_OK (code 0) and the list under KEY_ACCOUNTS; an empty list
     * still reports RESULT_OK, because noAccounts is the factory for code 1.
     */
    public static Bundle ofAccounts(ArrayList<AccountInfo> accounts) {
        Bundle bundle = status(OperationStatus.RESULT_OK);
        bundle.putParcelableArrayList(KEY_ACCOUNTS, accounts);
        return bundle;
    }

    public static Bundle noAccounts() {
        return status(OperationStatus.NO_ACCOUNTS);
    }

    public static Bundle accessDenied() {
        return status(OperationStatus.ACCESS_DENIED);
    }

    public static Bundle remoteError() {
        return status(OperationStatus.REMOTE_ERROR);
    }

    /**
     * Shared start of every result bundle: a new Bundle holding only the status code, so the error
     * bundles never carry an accounts key.
     */
    private static Bundle status(OperationStatus status) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATUS, status.getCode());
        return bundle;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the Parcel constructor; a missing date is written as -1.
        parcel.writeString(login);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(avatarUrl);
        parcel.writeInt(unreadEmails);
        parcel.writeInt(totalEmails);
        parcel.writeLong(profileModified == null ? -1 : profileModified.getTime());
        parcel.writeString(profileId);
        parcel.writeString(openInboxText);
    }

    /**
     * Android needs this public static CREATOR to rebuild AccountInfo objects, including the ones
     * inside the list that ofAccounts puts in the bundle.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {

        @Override
        public AccountInfo createFromParcel(Parcel parcel) {
            return new AccountInfo(parcel);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
