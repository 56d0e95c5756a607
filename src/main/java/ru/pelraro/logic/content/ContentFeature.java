package ru.pelraro.logic.content;

/** A feature of the app that the data manager tells on or off; the configuration lists the ones on. */
public enum ContentFeature {
    LEELOO_DESIGN,
    NEW_TOOLBAR,
    DRAWER_REDESIGN,
    BOTTOM_APP_BAR,
    MULTI_ACCOUNT,
    SIDEBAR_ICON_STYLE,
    NEW_FOLDER_ADAPTER,
    RESTORE_BY_CODE
}
