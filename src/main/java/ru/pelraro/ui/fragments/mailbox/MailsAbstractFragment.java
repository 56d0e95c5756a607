/*
 * Declares what the main screen asks of its mail list, on top of EventBoundFragment's binding to
 * an ItemsEventSource: drawer opening, back presses, toolbar refresh and folder changes.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.event.ItemsEventSource;

/** A mail list of the main screen. */
public abstract class MailsAbstractFragment extends EventBoundFragment<ItemsEventSource> {

    public abstract void onDrawerOpened();

    /** True when the list handled the back press (it left a mode of its own). */
    public abstract boolean handleBackPressed();

    /** Puts the list's title and navigation icon on the toolbar. */
    public abstract void updateActionBar();

    /** The main screen shows another folder now. */
    public abstract void onFolderChanged();
}
