package ru.pelraro.data.cmd.server;

/** Who asked for a server request: the screen as it opens, the user, or the app in the background. */
public enum RequestInitiator {
    STANDARD,
    MANUAL,
    BACKGROUND
}
