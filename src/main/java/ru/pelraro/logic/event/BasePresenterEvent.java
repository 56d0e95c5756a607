/*
 * Narrows the base access event to owners that wrap a presenter target of type T, and leaves the
 * call handler type H to subclasses.
 */
package ru.pelraro.logic.event;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.presenter.EventOwner;

/** An access of a presenter to the mailbox: its results go to the target of the owner, through the call handler H. */
public abstract class BasePresenterEvent<T, H> extends BaseAccessEvent<EventOwner<T>, H> {

    private static final long serialVersionUID = 4406158230531254711L;

    protected BasePresenterEvent(EventOwner<T> owner) {
        super(owner);
    }
}
