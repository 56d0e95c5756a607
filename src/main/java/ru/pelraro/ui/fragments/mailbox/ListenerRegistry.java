/*
 * Contract for an object that notifies registered listeners when it becomes active or inactive and
 * can report its current state.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

public interface ListenerRegistry {
    void addListener(@NonNull RegistryListener listener);

    void removeListener(@NonNull RegistryListener listener);

    boolean isActive();

    interface RegistryListener {
        void onActivated();

        void onDeactivated();
    }
}
