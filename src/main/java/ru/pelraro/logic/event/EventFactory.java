/*
 * Declares the factory that fragments call to get events bound to them: message lists, thread
 * lists, search, counters, real folders, header info and representations. Each method takes the
 * owning fragment plus the values its event needs.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;

public interface EventFactory {

    /**
     * The folder id and isMetaThreadAllowed are stored together as the event's params.
     */
    MessageListEvent createMessageListEvent(EventBoundFragment fragment, Long folderId, boolean isMetaThreadAllowed);

    MessageListInThreadEvent createMessageListInThreadEvent(EventBoundFragment fragment, String threadId);

    /**
     * Only the folder is chosen by the caller; the meta-thread flag is fixed by the
     * implementation.
     */
    ThreadRepresentationListEvent createThreadRepresentationListEvent(EventBoundFragment fragment, Long folderId);

    CommonMailListEvent createCommonMailListEvent(EventBoundFragment fragment, Long folderId, boolean isMetaThreadAllowed);

    /**
     * isWithLocalResult is kept in the search params beside the search itself.
     */
    SearchMessagesEvent createSearchMessagesEvent(EventBoundFragment fragment, MailboxSearch search, boolean isWithLocalResult);

    <T extends AbstractAccessFragment & CalculateCounterEvent.Owner> CalculateCounterEvent<T> createCalculateCounterEvent(T owner);

    <T extends BaseDialogFragment & LoadRealFoldersEvent.Owner> LoadRealFoldersEvent<T> createLoadRealFoldersEvent(T owner);

    <T extends AbstractAccessFragment & LoadHeaderInfoEvent.Owner> LoadHeaderInfoEvent<T> createLoadHeaderInfoEvent(T owner, HeaderInfo headerInfo);

    <T extends AbstractAccessFragment & LoadRepresentationEvent.Owner> LoadRepresentationEvent<T> createLoadRepresentationEvent(T owner, long messageId, String folderId);
}
