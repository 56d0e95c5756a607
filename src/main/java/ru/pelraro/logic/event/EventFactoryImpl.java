/*
 * Implements each factory method the same way: it asks the owning fragment's state host for an
 * event of the given class. It passes the owner, a params object and an anonymous EventCreator
 * whose create method calls the event's constructor with the owner and params it receives. List
 * events get MailItemsEvent.Params, search gets SearchParams, header loading passes the HeaderInfo
 * itself, representation loading builds its own Params, and the counter and real-folder events
 * pass null. The owner's getStateHost() result is dereferenced without a check, so it must not be
 * null.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.EventCreator;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;

public class EventFactoryImpl implements EventFactory {

    @Override
    public MessageListEvent createMessageListEvent(final EventBoundFragment fragment, final Long folderId, final boolean isMetaThreadAllowed) {
        // The creator builds the event from the owner and params handed to create, not from the
        // captured fragment and folderId; e.g. folder 7 with the flag on gives Params(7L, true).
        final MessageListEvent event = fragment.getStateHost().getOrCreateEvent(fragment, MessageListEvent.class,
                new MailItemsEvent.Params<>(folderId, isMetaThreadAllowed), new EventCreator<EventBoundFragment, MailItemsEvent.Params<Long>, MessageListEvent>() {
                    @Override
                    public MessageListEvent create(EventBoundFragment owner, MailItemsEvent.Params<Long> params) {
                        return new MessageListEvent(owner, params);
                    }
                });
        return event;
    }

    @Override
    public MessageListInThreadEvent createMessageListInThreadEvent(final EventBoundFragment fragment, String threadId) {
        // The thread id becomes the container id, and the meta-thread flag is always false here
        // whatever the caller wants.
        final MessageListInThreadEvent event = fragment.getStateHost().getOrCreateEvent(fragment, MessageListInThreadEvent.class,
                new MailItemsEvent.Params<>(threadId, false), new EventCreator<EventBoundFragment, MailItemsEvent.Params<String>, MessageListInThreadEvent>() {
                    @Override
                    public MessageListInThreadEvent create(EventBoundFragment owner, MailItemsEvent.Params<String> params) {
                        return new MessageListInThreadEvent(owner, params);
                    }
                });
        return event;
    }

    @Override
    public ThreadRepresentationListEvent createThreadRepresentationListEvent(final EventBoundFragment fragment, Long folderId) {
        // Thread representations always pass true as the meta-thread flag.
        final ThreadRepresentationListEvent event = fragment.getStateHost().getOrCreateEvent(fragment, ThreadRepresentationListEvent.class,
                new MailItemsEvent.Params<>(folderId, true), new EventCreator<EventBoundFragment, MailItemsEvent.Params<Long>, ThreadRepresentationListEvent>() {
                    @Override
                    public ThreadRepresentationListEvent create(EventBoundFragment owner, MailItemsEvent.Params<Long> params) {
                        return new ThreadRepresentationListEvent(owner, params);
                    }
                });
        return event;
    }

    @Override
    public CommonMailListEvent createCommonMailListEvent(final EventBoundFragment fragment, Long folderId, boolean isMetaThreadAllowed) {
        // Same params shape as the message list, but CommonMailListEvent.class is passed, so a
        // different event type is requested.
        final CommonMailListEvent event = fragment.getStateHost().getOrCreateEvent(fragment, CommonMailListEvent.class,
                new MailItemsEvent.Params<>(folderId, isMetaThreadAllowed), new EventCreator<EventBoundFragment, MailItemsEvent.Params<Long>, CommonMailListEvent>() {
                    @Override
                    public CommonMailListEvent create(EventBoundFragment owner, MailItemsEvent.Params<Long> params) {
                        return new CommonMailListEvent(owner, params);
                    }
                });
        return event;
    }

    @Override
    public SearchMessagesEvent createSearchMessagesEvent(EventBoundFragment fragment, MailboxSearch container, boolean isWithLocalResult) {
        // SearchParams wraps the search as its container id, forces the meta-thread flag to false
        // and keeps isWithLocalResult. Because SearchParams.equals also compares that last flag,
        // the same search with and without local results gives unequal params.
        final SearchMessagesEvent searchMessagesEvent = fragment.getStateHost().getOrCreateEvent(fragment, SearchMessagesEvent.class,
                new SearchMessagesEvent.SearchParams(container, false, isWithLocalResult), new EventCreator<EventBoundFragment, SearchMessagesEvent.SearchParams, SearchMessagesEvent>() {
                @Override
                public SearchMessagesEvent create(EventBoundFragment owner, SearchMessagesEvent.SearchParams searchParams) {
                    return new SearchMessagesEvent(owner, searchParams);
                }
            });
        return searchMessagesEvent;
    }

    @Override
    public <T extends AbstractAccessFragment & CalculateCounterEvent.Owner> CalculateCounterEvent<T> createCalculateCounterEvent(final T fragment) {
        // No params are passed, so the creator receives null as its Serializable argument and
        // ignores it; the event is built from the owner alone.
        final CalculateCounterEvent<T> event = fragment.getStateHost().getOrCreateEvent(fragment, CalculateCounterEvent.class,
                null, new EventCreator<T, Serializable, CalculateCounterEvent<T>>() {

                    @Override
                    public CalculateCounterEvent<T> create(T owner, Serializable serializable) {
                        return new CalculateCounterEvent<>(owner);
                    }
                });
        return event;
    }

    @Override
    public <T extends BaseDialogFragment & LoadRealFoldersEvent.Owner> LoadRealFoldersEvent<T> createLoadRealFoldersEvent(final T fragment) {
        // As with the counter event, params are null, but here the owner must be a
        // BaseDialogFragment.
        final LoadRealFoldersEvent<T> event = fragment.getStateHost().getOrCreateEvent(fragment, LoadRealFoldersEvent.class,
                null, new EventCreator<T, Serializable, LoadRealFoldersEvent<T>>() {

                    @Override
                    public LoadRealFoldersEvent<T> create(T owner, Serializable serializable) {
                        return new LoadRealFoldersEvent<>(owner);
                    }
                });
        return event;
    }

    @Override
    public <T extends AbstractAccessFragment & LoadHeaderInfoEvent.Owner> LoadHeaderInfoEvent<T> createLoadHeaderInfoEvent(final T fragment, final HeaderInfo headerInfo) {
        // The HeaderInfo is both the params handed to the state host and the constructor argument
        // the creator gets back.
        final LoadHeaderInfoEvent<T> event = fragment.getStateHost().getOrCreateEvent(fragment, LoadHeaderInfoEvent.class,
                headerInfo, new EventCreator<T, HeaderInfo, LoadHeaderInfoEvent<T>>() {

                    @Override
                    public LoadHeaderInfoEvent<T> create(T owner, HeaderInfo headerInfo) {
                        return new LoadHeaderInfoEvent<>(owner, headerInfo);
                    }
                });
        return event;
    }

    @Override
    public <T extends AbstractAccessFragment & LoadRepresentationEvent.Owner> LoadRepresentationEvent<T> createLoadRepresentationEvent(final T fragment, final long messageId, final String folderId) {
        // Message id and folder id are packed into LoadRepresentationEvent.Params; this folder id
        // is a String, unlike the Long folder ids of the list events.
        final LoadRepresentationEvent<T> event = fragment.getStateHost().getOrCreateEvent(fragment, LoadRepresentationEvent.class,
                new LoadRepresentationEvent.Params(messageId, folderId), new EventCreator<T, LoadRepresentationEvent.Params, LoadRepresentationEvent<T>>() {

                    @Override
                    public LoadRepresentationEvent<T> create(T owner, LoadRepresentationEvent.Params params) {
                        return new LoadRepresentationEvent<>(owner, params);
                    }
                });
        return event;
    }
}
