/*
 * Lower-cased, it is sent as the initiator parameter when a folder page is loaded.
 */
package ru.pelraro.data.cmd.server;

/** Who asked for a server request: the user on screen, the user's pull to refresh, or the app in the background. */
public enum RequestInitiator {
    STANDARD, MANUAL, BACKGROUND
}
