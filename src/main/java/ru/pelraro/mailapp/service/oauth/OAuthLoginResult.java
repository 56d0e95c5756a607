/*
 * Parcelable reply to loginQuietly, holding an optional auth code and an int status code from
 * OperationStatus. Each of the four factories fixes the status, and only ofSuccess sets a code;
 * the others leave it null.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class OAuthLoginResult implements Parcelable {

    @Nullable
    private String authCode;
    private int status;

    private OAuthLoginResult(@Nullable String authCode, int status) {
        this.authCode = authCode;
        this.status = status;
    }

    /**
     * Reads in the same order writeToParcel writes, code then status; changing one order without
     * the other mixes up the fields.
     */
    protected OAuthLoginResult(Parcel parcel) {
        this.authCode = parcel.readString();
        this.status = parcel.readInt();
    }

    public static OAuthLoginResult ofSuccess(@Nullable String authCode) {
        int status = OperationStatus.RESULT_OK.getCode();

        return new OAuthLoginResult(authCode, status);
    }

    public static OAuthLoginResult accessDenied() {

        return new OAuthLoginResult(null, OperationStatus.ACCESS_DENIED.getCode());
    }

    public static OAuthLoginResult noAccounts() {
        return new OAuthLoginResult(null, OperationStatus.NO_ACCOUNTS.getCode());
    }

    public static OAuthLoginResult remoteError() {

        return new OAuthLoginResult(null, OperationStatus.REMOTE_ERROR.getCode());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeString accepts null, so status-only results travel with a null code and come back
        // as null.
        parcel.writeString(authCode);
        parcel.writeInt(status);
    }

    public static final Creator<OAuthLoginResult> CREATOR =
            new Creator<OAuthLoginResult>() {

        @Override
        public OAuthLoginResult createFromParcel(Parcel parcel) {

            return new OAuthLoginResult(parcel);
        }

        @Override
        public OAuthLoginResult[] newArray(int size) {
            return new OAuthLoginResult[size];
        }
    };
}
