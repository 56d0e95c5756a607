/*
 * Lists the messages of one folder: the use case is the data manager's message-list use case,
 * built from the Long folder id and the meta-thread flag in its params. A new MessageItemsProvider
 * is handed to the parent.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.items.list.MessageItemsProvider;
import ru.pelraro.logic.usecase.MailItemsUseCase;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MessageListEvent")
public class MessageListEvent extends ConcreteMailItemsEvent<MailMessage, Long> {

    private static final long serialVersionUID = 7847502030699951262L;

    public MessageListEvent(final EventBoundFragment owner, final Params<Long> params) {
        super(owner, params, new MessageItemsProvider());
    }

    /**
     * The container id read here is the folder id, and the flag is whatever the factory's caller
     * passed.
     */
    @Override
    protected MailItemsUseCase<Long, ContentResult<MailMessage>> createUseCase(final AccessHolder accessHolder, final DataManager manager) {
        return manager.getMessageListUseCase(accessHolder, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }

}
