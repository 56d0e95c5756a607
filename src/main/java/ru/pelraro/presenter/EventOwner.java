/*
 * getTarget defaults to an unchecked cast of the implementor to T, so T must be a type that the
 * implementor actually is.
 */
package ru.pelraro.presenter;

/** The owner of a presenter's access to the mailbox: the access hands its results to the target, the owner itself. */
public interface EventOwner<T> {

    @SuppressWarnings("unchecked")
    default T getTarget() {
        return (T) this;
    }
}
