/*
 * Typed statuses for network commands: because NOT_EXIST extends CommandStatus.ERROR, it counts as
 * an error wherever ERROR is checked, and callers can still tell it apart by type.
 */
package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

/** Statuses of network commands beyond the common ones. */
public final class NetworkCommandStatus {

    private NetworkCommandStatus() {
    }

    /** What the request asked about does not exist on the server. */
    public static class NOT_EXIST<T> extends CommandStatus.ERROR<T> {
    }
}
