package ru.pelraro.ui.fragments.mailbox;

/** The access state of a screen's accesses, for the sources of type T. */
public interface StateObservable<T> {
}
