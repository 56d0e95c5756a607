/*
 * An access event run for a DataListener. It fails with AccessibilityException when the data
 * manager has no mailbox context, and otherwise completes at once.
 */
package ru.pelraro.ui;

import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;

/** Checks that the screen has an account to show; without one its error delegate is told. */
public class ChangeAccountAccessEvent extends FragmentAccessEvent<DataListener, DataListener> {

    /**
     * Fixed serial version for this serializable event.
     */
    private static final long serialVersionUID = 4171004093914003126L;

    public ChangeAccountAccessEvent(DataListener owner) {
        super(owner);
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        // When this throws, onEventComplete is never reached.
        if (getDataManagerOrThrow().getMailboxContext() == null) {
            throw new AccessibilityException("No account");
        }
        onEventComplete();
    }

    @NonNull
    @Override
    protected DataListener getCallHandler(@NonNull DataListener owner) {
        // The owner itself handles the event's calls.
        return owner;
    }
}
