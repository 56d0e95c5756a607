/*
 * Forwards to NetworkCommand.statusOK, so server-api code can test a result without referring to
 * NetworkCommand directly.
 */
package ru.pelraro.serverapi;

import ru.pelraro.network.NetworkCommand;

/** Helpers for mail server results. */
public final class ServerApiUtils {

    private ServerApiUtils() {
    }

    public static boolean statusOK(Object status) {
        return NetworkCommand.statusOK(status);
    }
}
