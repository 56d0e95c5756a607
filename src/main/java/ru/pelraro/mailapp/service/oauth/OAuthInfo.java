/*
 * Carries the answer to a sign-in request across processes: a status code and, on success, the
 * account name and an optional avatar Bitmap. The factories set the name and avatar only for
 * RESULT_OK, and the error factories leave both null.
 */
package ru.pelraro.mailapp.service.oauth;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * The account that the mail app offers another app for sign-in, with its avatar; only a success
 * carries them.
 */
public class OAuthInfo implements Parcelable {

    @Nullable
    private final String accountName;
    @Nullable
    private final Bitmap avatar;
    /**
     * One of the OperationStatus codes.
     */
    private final int status;

    /**
     * Private, so that code outside the class builds instances through the factories, which pair
     * each status with its fields.
     */
    private OAuthInfo(@Nullable String accountName, @Nullable Bitmap avatar, int status) {
        this.accountName = accountName;
        this.avatar = avatar;
        this.status = status;
    }

    protected OAuthInfo(Parcel parcel) {
        this.accountName = parcel.readString();
        // Bitmap is itself Parcelable; readParcelable needs its class loader and returns null when
        // writeParcelable was given null.
        this.avatar = parcel.readParcelable(Bitmap.class.getClassLoader());
        this.status = parcel.readInt();
    }

    /**
     * The avatar may be null, and accountName is not checked for null here either.
     */
    public static OAuthInfo ofSuccess(String accountName, @Nullable Bitmap avatar) {
        return new OAuthInfo(accountName, avatar, OperationStatus.RESULT_OK.getCode());
    }

    public static OAuthInfo noAccounts() {
        return new OAuthInfo(null, null, OperationStatus.NO_ACCOUNTS.getCode());
    }

    public static OAuthInfo accessDenied() {
        return new OAuthInfo(null, null, OperationStatus.ACCESS_DENIED.getCode());
    }

    @Nullable
    public String getAccountName() {
        return accountName;
    }

    @Nullable
    public Bitmap getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the Parcel constructor.
        parcel.writeString(accountName);
        // Handles a null avatar, which readParcelable in the Parcel constructor reads back as
        // null.
        parcel.writeParcelable(avatar, flags);
        parcel.writeInt(status);
    }

    /**
     * Android needs this to rebuild an OAuthInfo from a Parcel on the receiving side.
     */
    public static final Creator<OAuthInfo> CREATOR = new Creator<OAuthInfo>() {

        @Override
        public OAuthInfo createFromParcel(Parcel parcel) {
            return new OAuthInfo(parcel);
        }

        @Override
        public OAuthInfo[] newArray(int size) {
            return new OAuthInfo[size];
        }
    };
}
