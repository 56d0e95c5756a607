/*
 * Reads the unread count of the data manager's current folder, passes it to the owning fragment,
 * and then completes the event. The fragment serves as both the owner and the call handler, and a
 * missing data manager or owner throws before anything is told.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

/** Counts the unread letters of the folder shown and tells its screen. */
public class CalculateCounterEvent<T extends AbstractAccessFragment & CalculateCounterEvent.Owner> extends FragmentAccessEvent<T, CalculateCounterEvent.Owner> {

    private static final long serialVersionUID = -6722219208766125062L;

    public CalculateCounterEvent(T owner) {
        super(owner);
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        // The folder id is read from the data manager when the access runs, so the count belongs
        // to whichever folder is current at that moment, not when the event was made.
        final long count = getDataManagerOrThrow().getUnreadCount(holder, getDataManagerOrThrow().getCurrentFolderId());
        getOwnerOrThrow().onCounterCalculated(count);
        onEventComplete();
    }

    @NonNull
    @Override
    protected Owner getCallHandler(@NonNull T owner) {
        return owner;
    }

    public interface Owner {
        void onCounterCalculated(long count);
    }
}
