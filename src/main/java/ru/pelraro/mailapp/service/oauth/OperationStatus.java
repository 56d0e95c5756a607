/*
 * Maps each outcome to a fixed int, so that it travels in a Bundle or Parcel as a plain number and
 * from turns it back.
 */
package ru.pelraro.mailapp.service.oauth;

/**
 * The outcome of a call to the OAuth info service; the codes cross the process boundary.
 */
public enum OperationStatus {
    RESULT_OK(0),
    NO_ACCOUNTS(1),
    ACCESS_DENIED(2),
    REMOTE_ERROR(3);

    private final int code;

    OperationStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The status of a code; an unknown code is a remote error. */
    public static OperationStatus from(int code) {
        // Linear scan over the four values: from(2) gives ACCESS_DENIED, while from(7) matches
        // none and falls through to REMOTE_ERROR.
        for (OperationStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return REMOTE_ERROR;
    }
}
