/*
 * A plain value object whose constructor stores only the platform-parameters flag, which
 * hasPlatformParams then returns unchanged.
 */
package ru.pelraro.network;

/**
 * How a request to the mail server is made: with the account's auth, signed, with the platform's
 * parameters. Only the last is read yet.
 */
public class RequestFlags {

    private final boolean platformParams;

    public RequestFlags(boolean authorized, boolean signed, boolean platformParams) {
        this.platformParams = platformParams;
    }

    public boolean hasPlatformParams() {
        return platformParams;
    }
}
