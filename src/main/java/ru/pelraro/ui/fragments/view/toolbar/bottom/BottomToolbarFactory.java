/*
 * Picks the bottom toolbar implementation for an activity from the bottom-app-bar content feature
 * flag. When the flag is on, createView builds a BottomAppBarView wired to the given lifecycle,
 * access state, account listener and error delegate. Otherwise it returns an EmptyBottomToolbar
 * whose methods do nothing, so callers can use either one through BottomToolbarCallbacks without
 * checking the flag.
 */
package ru.pelraro.ui.fragments.view.toolbar.bottom;

import android.app.Activity;
import android.content.Context;

import ru.pelraro.lifecycle.AccessProcessorState;
import ru.pelraro.lifecycle.Lifecycle;
import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.ErrorDelegate;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.BottomAppBarView;

public class BottomToolbarFactory {
    private final Activity activity;

    public BottomToolbarFactory(Activity activity) {
        this.activity = activity;
    }

    public BottomToolbarCallbacks createView(Lifecycle mailboxLifecycle,
                                             AccessProcessorState accessorBlockerState,
                                             AccountSelectionListener accountSelectionListener,
                                             ErrorDelegate errorDelegate) {
        // The flag is checked each time createView runs, and a toolbar that was already created
        // keeps its kind.
        if (isBottomAppBarEnabled())
            return new BottomAppBarView(activity, mailboxLifecycle, accessorBlockerState, accountSelectionListener, errorDelegate);
        else return new EmptyBottomToolbar();
    }

    private boolean isBottomAppBarEnabled() {
        return CommonDataManager.getInstance(activity).isEnabled(ContentFeature.BOTTOM_APP_BAR, new Context[]{activity});
    }
}
