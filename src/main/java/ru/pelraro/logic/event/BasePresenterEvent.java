package ru.pelraro.logic.event;

import ru.pelraro.lifecycle.EventOwner;
import ru.pelraro.logic.content.BaseAccessEvent;

/** An access of a presenter to the mailbox: its owner is the presenter's event owner, whose target gets the results. */
public abstract class BasePresenterEvent<T, C> extends BaseAccessEvent<EventOwner<T>, C> {

    private static final long serialVersionUID = 2417236591254473310L;

    protected BasePresenterEvent(EventOwner<T> owner) {
        super(owner);
    }
}
