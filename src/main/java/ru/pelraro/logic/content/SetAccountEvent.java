/*
 * Switches the data manager's current account to the held profile, as an access event run for an
 * activity that is both its owner and its call handler. access makes the switch through
 * getDataManagerOrThrow and then completes the event. The sign-in button makes the switch again
 * through getDataManager, and the cancel button only completes the event.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.BaseMailActivity;

/**
 * Makes an account the current one for an activity. An account that asks to be signed in again is
 * answered by the activity's sign-in or cancel buttons.
 */
public class SetAccountEvent<T extends BaseMailActivity> extends BaseAccessEvent<T, T> {

    private static final long serialVersionUID = 2883720442566963924L;

    private final MailboxProfile profile;

    public SetAccountEvent(T owner, MailboxProfile profile) {
        super(owner);
        this.profile = profile;
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        getDataManagerOrThrow().setCurrentAccount(profile);
        onEventComplete();
    }

    public T getActivity() {
        return getOwner();
    }

    public MailboxProfile getProfile() {
        return profile;
    }

    /** The user chose to sign in to the account again. */
    public void onSignInButtonClick() {
        // This leaves the event open: only access and the cancel button call onEventComplete.
        getDataManager().setCurrentAccount(profile);
    }

    /** The user gave up the account. */
    public void onCancelButtonClick() {
        onEventComplete();
    }

    @NonNull
    @Override
    protected T getCallHandler(@NonNull T owner) {
        return owner;
    }
}
