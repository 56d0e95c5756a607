/*
 * Gives a mailbox plate an optional error delegate and the accessor its accesses go through. The
 * two accessor getters default to each other, and the registry defaults to the accessor.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.lifecycle.AccessorComponent;
import ru.pelraro.logic.content.ErrorDelegate;

/**
 * A presenter of a part of a mailbox screen whose accesses run through the screen's accessor and
 * leave it when they end. The accessor goes by two names: an implementation gives one of them.
 */
public interface MailboxPlate {

    @Nullable
    ErrorDelegate getErrorDelegate();

    /**
     * If an implementation overrides neither getAccessor nor getAccessorComponent, each default
     * calls the other without end, and the call ends in a StackOverflowError.
     */
    @NonNull
    default AccessorComponent getAccessor() {
        return getAccessorComponent();
    }

    @NonNull
    default AccessorComponent getAccessorComponent() {
        return getAccessor();
    }

    /** What the plate's accesses leave when they end. */
    default AccessorComponent getAccessorRegistry() {
        return getAccessor();
    }
}
