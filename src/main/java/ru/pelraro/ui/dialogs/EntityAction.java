/*
 * Maps each action to two request codes, one for a single letter and one for a thread, so a
 * result's code tells both what was done and to what.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.ui.RequestCode;

/** What a letter's screen did to the letter, by the request code of its result. */
public enum EntityAction {
    SPAM(RequestCode.SPAM_MAIL, RequestCode.SPAM_THREAD),
    REMOVE(RequestCode.REMOVE_MAIL, RequestCode.REMOVE_THREAD),
    MOVE(RequestCode.MOVE_MAIL, RequestCode.MOVE_THREAD),
    ARCHIVE(RequestCode.ARCHIVE_MAIL, RequestCode.ARCHIVE_THREAD);

    private final RequestCode requestCode;
    private final RequestCode threadRequestCode;

    EntityAction(RequestCode requestCode, RequestCode threadRequestCode) {
        this.requestCode = requestCode;
        this.threadRequestCode = threadRequestCode;
    }

    /** The request code of the action on a letter or on a thread. */
    public RequestCode getCode(MailEntityType entity) {
        // Any type other than THREAD, null included, gets the letter's code.
        return entity == MailEntityType.THREAD ? threadRequestCode : requestCode;
    }

    /** The action of the request code, or null. */
    public static EntityAction from(RequestCode requestCode) {
        // Constants are checked in declaration order, and the first one holding the code wins.
        for (EntityAction action : values()) {
            if (action.requestCode == requestCode || action.threadRequestCode == requestCode) {
                return action;
            }
        }
        return null;
    }
}
