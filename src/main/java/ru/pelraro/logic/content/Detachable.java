/*
 * onAttach hands over the current owner and onDetach drops it, as ProgressDetachable does.
 */
package ru.pelraro.logic.content;

/** A part that outlives the screen it serves: the screen of the moment attaches to it and detaches. */
public interface Detachable<T> {

    void onAttach(T owner);

    void onDetach();
}
