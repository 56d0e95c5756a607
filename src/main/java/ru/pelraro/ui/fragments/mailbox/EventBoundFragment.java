/*
 * Base for fragments that expose a typed source of item events.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.event.ItemsEventSource;

public abstract class EventBoundFragment<T extends ItemsEventSource> extends BaseFragment {
    public abstract T getEventSource();
}
