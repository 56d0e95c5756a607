/*
 * Carries an optional Bundle to a login screen, whose Handler reads it; the bundle is held as
 * given and may be null, which handlers must allow for.
 */
package ru.pelraro.auth;

import android.os.Bundle;

/** A message to the login screen from another part of the sign-in flow, with its data. */
public class Message {

    private final Bundle bundle;

    public Message(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** Takes the messages to a login screen. */
    public interface Handler {
        void onMessageReceived(Message message);
    }
}
