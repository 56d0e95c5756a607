/*
 * The contract a screen's parts use to start mailbox accesses. getOrCreateEvent reuses accesses by
 * event class and params, runEvent runs or queues an access, and unregister drops an access that
 * ended. LifecycleController implements it on top of AccessorHolder, whose queue backs runEvent.
 */
package ru.pelraro.lifecycle;

import android.content.Intent;

import java.io.Serializable;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.EventCreator;
import ru.pelraro.ui.fragments.mailbox.CallbackFactory;

/**
 * The accesses to the mailbox that a screen started: they run through its activity's access
 * controller, one per kind and params, while the screen lives.
 */
public interface AccessorComponent {

    void handleIntent(Intent intent, CallbackFactory factory);

    /**
     * The screen's access of the class made for equal params, or a new one from the creator, which
     * starts at once when the screen is attached and else when it attaches.
     */
    <O, P extends Serializable, E extends BaseAccessEvent<?, ?>> E getOrCreateEvent(O owner, Class<?> eventClass, P params, EventCreator<O, P, E> creator);

    /** Runs the access for the screen, now or once the screen attaches. */
    void runEvent(BaseAccessEvent<?, ?> event);

    /** The access ended: the screen keeps it no more. */
    default void unregister(Detachable<?> event) {
    }

    /** Another name of {@link #runEvent}. */
    default void executeEvent(BaseAccessEvent<?, ?> event) {
        // Both names lead to the same behaviour, so an implementation only needs runEvent.
        runEvent(event);
    }
}
