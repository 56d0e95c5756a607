package ru.pelraro.lifecycle;

/**
 * Whether the screen that owns a part is attached to its activity's access controller, the one that
 * runs the part's accesses to the mailbox.
 */
public interface AccessProcessorState {

    boolean isAttached();
}
