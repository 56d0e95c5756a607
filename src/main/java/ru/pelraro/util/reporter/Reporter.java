/*
 * Writes each report at error level through Reporter's own Log, tagged Reporter; tag "Sync",
 * message "bad" and extra of("x") log "Sync: bad [x]".
 */
package ru.pelraro.util.reporter;

import android.content.Context;

import ru.pelraro.util.log.Log;

/** Reports, under its tag, something that went wrong and should not have: to the app's error log. */
public class Reporter {

    private static final Log LOG = Log.getLog(Reporter.class);

    private final String tag;

    private Reporter(String tag) {
        this.tag = tag;
    }

    public static Reporter from(Context context, String tag) {
        return new Reporter(tag);
    }

    public void report(String message, ReportExtra extra) {
        LOG.e(tag + ": " + message + " " + extra);
    }
}
