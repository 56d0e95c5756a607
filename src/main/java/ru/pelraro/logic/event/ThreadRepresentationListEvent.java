/*
 * Lists thread representations for a folder rather than single messages: the data manager's
 * thread-representation use case is built from the folder id and meta-thread flag. A
 * ThreadItemsProvider is handed to the parent.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.items.list.ThreadItemsProvider;
import ru.pelraro.logic.usecase.MailItemsUseCase;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadRepresentationListEvent")
public class ThreadRepresentationListEvent extends ConcreteMailItemsEvent<MailThreadRepresentation, Long> {

    private static final long serialVersionUID = 2517634917456238375L;

    public ThreadRepresentationListEvent(final EventBoundFragment owner, final Params<Long> params) {
        super(owner, params, new ThreadItemsProvider());
    }

    /**
     * EventFactoryImpl always sets the flag read here to true for this event.
     */
    @Override
    protected MailItemsUseCase<Long, ContentResult<MailThreadRepresentation>> createUseCase(final AccessHolder accessHolder, final DataManager manager) {
        return manager.getThreadRepresentationListUseCase(accessHolder, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }

}
