/*
 * A single factory call that maps an owner and its params to a new access.
 */
package ru.pelraro.logic.content;

/** Makes the access of an owner for the given params. */
public interface EventCreator<O, P, E> {

    E create(O owner, P params);
}
