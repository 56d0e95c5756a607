/*
 * run hands the event the application context first, then calls its access with a holder that
 * names the event as the callback. A denial is logged, the event is marked complete and the
 * exception goes to the error delegate; other exceptions propagate.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.util.log.Log;

/**
 * Runs the accesses of an activity's screens to the mailbox. An access that is denied (no account,
 * a locked folder) is reported to the activity's error delegate and ends.
 */
public class AccessController {

    private static final Log LOG = Log.getLog(AccessController.class);

    private final Context appContext;
    private final ErrorDelegate errorDelegate;

    public AccessController(Context context, ErrorDelegate errorDelegate) {
        // The application context is kept so the controller holds no activity.
        this.appContext = context.getApplicationContext();
        this.errorDelegate = errorDelegate;
    }

    public void run(BaseAccessEvent<?, ?> event) {
        event.setAppContext(appContext);
        try {
            event.access(new AccessHolder(event.getAccessSource(), event));
        } catch (AccessibilityException e) {
            LOG.w("Access " + event.getClass().getSimpleName() + " denied: " + e.getMessage());
            event.onEventComplete();
            errorDelegate.onAccessDenied(e);
        }
    }
}
