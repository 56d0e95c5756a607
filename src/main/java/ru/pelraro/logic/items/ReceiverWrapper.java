/*
 * Lets a Serializable holder carry a list callback. The field is transient, so after
 * deserialization get() returns null.
 */
package ru.pelraro.logic.items;

import java.io.Serializable;

import ru.pelraro.logic.items.list.ListCallback;

/** Holds a list callback in a serializable access without serializing the list it keeps. */
public class ReceiverWrapper<R> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final transient ListCallback<R> callback;

    public ReceiverWrapper(ListCallback<R> callback) {
        this.callback = callback;
    }

    public ListCallback<R> get() {
        return callback;
    }
}
