/*
 * Lets callers ask whether accesses run now or wait, and hand over an access to run;
 * AccessorHolder implements it.
 */
package ru.pelraro.lifecycle;

import ru.pelraro.logic.content.BaseAccessEvent;

/**
 * Whether the screen that owns a part is attached to its activity's access controller, the one that
 * runs the part's accesses to the mailbox.
 */
public interface AccessProcessorState {

    boolean isAttached();

    /** Runs the access now, or once the screen attaches. */
    void runEvent(BaseAccessEvent<?, ?> event);
}
