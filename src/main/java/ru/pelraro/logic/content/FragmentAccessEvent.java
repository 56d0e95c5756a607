/*
 * Ties a data request to a fragment. handle gives the fragment, when there is one, a first look
 * through onAccess, and then lets BaseAccessEvent process the call. onAuthAccessDenied ends the
 * event and turns a refused account into an AccessibilityException for the ErrorDelegate that the
 * event's access source provides.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ru.pelraro.data.entities.MailboxProfile;

/** An access owned by a fragment. */
public abstract class FragmentAccessEvent<T extends Fragment, C> extends BaseAccessEvent<T, C> {

    private static final long serialVersionUID = 4536120419950380522L;

    protected FragmentAccessEvent(T owner) {
        super(owner);
    }

    /** The outcome of the access reaches the owner first here, then its call handler. */
    @Override
    public void handle(DataManager.Call<C> call) {
        T owner = getOwner();
        // A null owner skips onAccess, but the call is still handled below.
        if (owner != null) {
            onAccess(owner);
        }
        super.handle(call);
    }

    protected void onAccess(@NonNull T owner) {
    }

    /** The server refused the account of the access: the access ends and the owner's screen is told. */
    protected void onAuthAccessDenied(BaseAccessEvent<?, ?> event, MailboxProfile profile) {
        event.onEventComplete();
        AccessStateSource source = event.getAccessSource();
        // Either the source or its delegate may be null; in that case the event still ends, no
        // error is reported, and profile is never read.
        ErrorDelegate errorDelegate = source == null ? null : source.getMailState();
        if (errorDelegate != null) {
            errorDelegate.onAccessDenied(new AccessibilityException("The server refused " + profile.getLogin()));
        }
    }
}
