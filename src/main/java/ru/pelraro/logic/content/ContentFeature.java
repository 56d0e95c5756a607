package ru.pelraro.logic.content;

/** A feature of the app that the data manager tells on or off; the configuration lists the ones on. */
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
    LEELOO_DESIGN,
    NEW_TOOLBAR,
    DRAWER_REDESIGN,
    BOTTOM_APP_BAR,
    MULTI_ACCOUNT,
    SIDEBAR_ICON_STYLE,
    NEW_FOLDER_ADAPTER,
    RESTORE_BY_CODE,
    /** Links are opened through the clicker, which tracks them. */
    CLICKER,
    /** The app's web pages get the account's cookies sanitized by the server rather than its session. */
    WEB_VIEW_COOKIES
}
