package ru.pelraro.lifecycle;

import ru.pelraro.logic.content.ErrorDelegate;

/** A part of a screen that owns accesses to the mailbox: their results go to its target. */
public interface EventOwner<T> {

    /** The owner as the accesses see it: its contract. */
    Object getSelf();

    /** Where the errors of its accesses go. */
    ErrorDelegate getErrorDelegate();

    @SuppressWarnings("unchecked")
    default T getTarget() {
        return (T) getSelf();
    }

    AccessorComponent getAccessorComponent();
}
