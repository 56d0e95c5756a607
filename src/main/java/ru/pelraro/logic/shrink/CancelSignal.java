/*
 * A single check: false tells the transfer to stop.
 */
package ru.pelraro.logic.shrink;

/**
 * Tells a running transfer whether it may go on.
 */
public interface CancelSignal {

    boolean isRunning();
}
