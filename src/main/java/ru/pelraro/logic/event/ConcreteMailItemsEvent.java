/*
 * Keeps the last loaded ContentResult in the list callback held by the receiver wrapper and
 * forwards each load to the screen's receiver. On access, any list that was kept is sent again, so
 * a screen that comes back sees data before the next load arrives. Clearing is an ordinary update
 * with an empty result whose total is 0.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.items.list.ListCallback;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;

/**
 * The access of a list of one kind of items: each list loaded is kept and shown; a screen that
 * comes back is shown the list kept at once.
 */
public abstract class ConcreteMailItemsEvent<T extends ContentItem<?>, ID extends Serializable> extends MailItemsEvent<T, ID, ContentResult<T>> {

    private static final long serialVersionUID = -4102256106546322751L;

    public ConcreteMailItemsEvent(EventBoundFragment owner, Params<ID> params, ListCallback<ContentResult<T>> receiver) {
        super(owner, params, receiver);
    }

    @SuppressWarnings("unchecked")
    private ListCallback<ContentResult<T>> getItems() {
        // Unchecked cast of the wrapper's value; every caller checks the result for null.
        return (ListCallback<ContentResult<T>>) getReceiverWrapper().get();
    }

    @Override
    protected void onAccess(@NonNull EventBoundFragment owner) {
        super.onAccess(owner);
        // With no callback, or no list kept yet, the screen gets only what the parent's access
        // sends.
        ContentResult<T> list = getItems() == null ? null : getItems().getList();
        if (list != null) {
            getReceiver(owner).onItemsLoaded(list);
        }
    }

    @Override
    protected void clearList(MailItemsReceiver<ContentResult<T>> receiver) {
        updateList(receiver, new ContentResult<>(Collections.<T>emptyList(), 0));
    }

    @Override
    protected void updateList(MailItemsReceiver<ContentResult<T>> receiver, ContentResult<T> data) {
        // The kept list is replaced first and the screen is told after. Without a callback the
        // screen still gets the data, but nothing is kept for a later access.
        if (getItems() != null) {
            getItems().onListLoaded(data);
        }
        receiver.onItemsLoaded(data);
    }
}
