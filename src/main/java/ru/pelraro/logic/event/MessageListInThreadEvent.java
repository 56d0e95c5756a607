/*
 * Lists the messages inside one thread, keyed by a String thread id: the data manager's thread
 * message-list use case is built from that id and the params' meta-thread flag. A
 * MessageItemsProvider is handed to the parent.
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

@LogConfig(logLevel = Level.D, logTag = "MessageListInThreadEvent")
public class MessageListInThreadEvent extends ConcreteMailItemsEvent<MailMessage, String> {

    private static final long serialVersionUID = 4219115199803132665L;

    public MessageListInThreadEvent(final EventBoundFragment owner, final Params<String> params) {
        super(owner, params, new MessageItemsProvider());
    }

    /**
     * For events made by EventFactoryImpl, the flag read here is always false, since that factory
     * builds these params with false.
     */
    @Override
    protected MailItemsUseCase<String, ContentResult<MailMessage>> createUseCase(final AccessHolder accessHolder, final DataManager manager) {
        return manager.getMessageListInThreadUseCase(accessHolder, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }

}
