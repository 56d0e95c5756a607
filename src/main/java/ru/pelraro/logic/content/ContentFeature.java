package ru.pelraro.logic.content;

/** A feature of the app that the data manager tells on or off. */
public enum ContentFeature {
    THREAD_VIEW,
    METATHREADS,
    MAILBOX,
    PROFILE_CHECK,
    UNIVERSAL_AUTH,
    NEW_AUTH_DESIGN,
    TWO_STEP_AUTH
}
