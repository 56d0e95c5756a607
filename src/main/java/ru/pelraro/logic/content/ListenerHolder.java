/*
 * Builds the listener lazily on the first getListener call, then returns that same one.
 */
package ru.pelraro.logic.content;

/**
 * Makes, once, the listener that a request tells its outcome to.
 */
public abstract class ListenerHolder {

    private Object listener;

    protected abstract Object createListener();

    public synchronized Object getListener() {
        // If createListener returns null, it is asked again on the next call.
        if (listener == null) {
            listener = createListener();
        }
        return listener;
    }
}
