/*
 * Loads a container's mixed content list through the data manager's common list use case. Every
 * load goes to the receiver as a plain list, and clearing sends an empty list. Nothing here keeps
 * the list for a later access, unlike the concrete list events.
 */
package ru.pelraro.logic.event;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.items.list.ItemsProvider;
import ru.pelraro.logic.usecase.MailItemsUseCase;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;

/** The access of a folder's mixed list: letters, threads and meta threads. */
public class CommonMailListEvent extends MailItemsEvent<ContentItem<?>, Long, List<ContentItem<?>>> {

    private static final long serialVersionUID = 3917474617591563094L;

    public CommonMailListEvent(EventBoundFragment owner, Params<Long> params) {
        super(owner, params, new ItemsProvider<List<ContentItem<?>>>());
    }

    @Override
    protected MailItemsUseCase<Long, List<ContentItem<?>>> createUseCase(AccessHolder accessHolder, DataManager manager) {
        // The use case is built from the params' container id and meta-thread flag, together with
        // the access holder passed in.
        return manager.getCommonMailListUseCase(accessHolder, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }

    @Override
    protected void clearList(MailItemsReceiver<List<ContentItem<?>>> receiver) {
        // The receiver gets an empty immutable list, not null, so a receiver must not try to add
        // to it.
        receiver.onItemsLoaded(Collections.<ContentItem<?>>emptyList());
    }

    @Override
    protected void updateList(MailItemsReceiver<List<ContentItem<?>>> receiver, List<ContentItem<?>> data) {
        receiver.onItemsLoaded(data);
    }
}
