package ru.pelraro.lifecycle;

/** A part of a screen that owns accesses to the mailbox: their results go to its target. */
public interface EventOwner<T> {

    T getTarget();

    AccessorComponent getAccessorComponent();
}
