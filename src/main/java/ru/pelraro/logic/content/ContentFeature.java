package ru.pelraro.logic.content;

/** A feature of the app that the data manager tells on or off. */
public enum ContentFeature {
    THREAD_VIEW,
    METATHREADS,
    MAILBOX,
    PROFILE_CHECK,
    /** The server quotes the answered letter into the reply where its HTML leaves a place. */
    BLOCK_QUOTE,
    UNIVERSAL_AUTH,
    NEW_AUTH_DESIGN,
    TWO_STEP_AUTH,
    /** Links are opened through the clicker, which tracks them. */
    CLICKER
}
