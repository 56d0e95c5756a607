package ru.pelraro.ui.dialogs;

import ru.pelraro.ui.RequestCode;

/** What a letter's screen did to the letter, by the request code of its result. */
public enum EntityAction {
    SPAM(RequestCode.SPAM_MAIL),
    REMOVE(RequestCode.REMOVE_MAIL),
    MOVE(RequestCode.MOVE_MAIL),
    ARCHIVE(RequestCode.ARCHIVE_MAIL);

    private final RequestCode requestCode;

    EntityAction(RequestCode requestCode) {
        this.requestCode = requestCode;
    }

    /** The action of the request code, or null. */
    public static EntityAction from(RequestCode requestCode) {
        for (EntityAction action : values()) {
            if (action.requestCode == requestCode) {
                return action;
            }
        }
        return null;
    }
}
