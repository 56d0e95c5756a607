/*
 * Lists the switches that DataManager.isFeatureEnabled and MailboxContext.isFeatureSupported are
 * asked about. ContentConfigUpdater sets CLICKER from the clicker setting, and MailFeature wraps
 * CALENDAR, ONLINE_BONUS, MANAGE_SUBSCRIPTIONS, FINES and RESTORE_BY_CODE as typed services.
 * MailActionOption is a context that carries one more fact into such a query.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.ContextWrapper;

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
    WEB_VIEW_COOKIES,
    /** Once letters are marked as spam, a dialog offers to mark all the letters of their senders. */
    MAIL_ACTION_DIALOG,
    /** The compose screen shows the plate of the new letter. */
    NEW_MAIL_PLATE,
    /** The drawer offers the account's web services of these names (see MailFeature). */
    CALENDAR,
    ONLINE_BONUS,
    MANAGE_SUBSCRIPTIONS,
    FINES,
    /** The drawer shows the account's mail cloud. */
    MAIL_CLOUD;

    /** The context a mail action's feature is asked for in, with whether the letters acted on hold newsletters. */
    public static class MailActionOption extends ContextWrapper {
        /**
         * Fixed at construction; every other call is passed through to the wrapped context, as a
         * ContextWrapper does.
         */
        private final boolean hasNewsletters;

        /**
         * Being a Context, it fits the varargs contexts of isFeatureEnabled, so the query can see
         * whether newsletters are among the letters.
         */
        public MailActionOption(Context context, boolean hasNewsletters) {
            super(context);
            this.hasNewsletters = hasNewsletters;
        }

        public boolean hasNewsletters() {
            return hasNewsletters;
        }
    }
}
