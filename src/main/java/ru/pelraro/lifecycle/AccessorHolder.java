/*
 * Queues accesses while no AccessController is set and forwards them once attach supplies one;
 * after detach, new accesses queue again. Accesses already handed to a controller are not recalled
 * by detach.
 */
package ru.pelraro.lifecycle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.AccessController;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.BaseAccessEvent;

/**
 * Holds the accesses to the mailbox that a screen's parts started: they run through the access
 * controller of the activity the screen is attached to, and wait for it while the screen is detached.
 */
public class AccessorHolder implements AccessProcessorState, AccessStateVisitorAcceptor {

    private final List<BaseAccessEvent<?, ?>> waiting = new ArrayList<>();
    private AccessController controller;

    public void attach(AccessController controller) {
        // The controller is set before the queue drains, so an access started during the loop goes
        // straight to it. The queue is copied and emptied first, so none runs twice, and queued
        // accesses run in the order they came.
        this.controller = controller;
        List<BaseAccessEvent<?, ?>> events = new ArrayList<>(waiting);
        waiting.clear();
        for (BaseAccessEvent<?, ?> event : events) {
            controller.run(event);
        }
    }

    public void detach() {
        controller = null;
    }

    /** Runs the access now, or once the screen attaches. */
    public void runEvent(BaseAccessEvent<?, ?> event) {
        if (controller != null) {
            controller.run(event);
        } else {
            // An event queued twice runs twice on attach.
            waiting.add(event);
        }
    }

    /** Another name of {@link #runEvent}, by which the screens' parts hand it their accesses. */
    public void process(BaseAccessEvent<?, ?> event) {
        runEvent(event);
    }

    @Override
    public boolean isAttached() {
        return controller != null;
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        // A copy is walked so that the visitor may start accesses without a
        // ConcurrentModificationException; only accesses still queued are visited.
        for (BaseAccessEvent<?, ?> event : new ArrayList<>(waiting)) {
            visitor.visit(event);
        }
    }
}
