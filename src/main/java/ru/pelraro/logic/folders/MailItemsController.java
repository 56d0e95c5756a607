/*
 * Binds one kind of mail item to a recycler view. Each load gives a ContentResult, and the base
 * controller takes the plain list of items out of it. The shown adapter is wrapped, together with
 * the banners wrapper, in a header adapter. The event source is made once in the constructor, and
 * the same instance is returned for the controller's lifetime. Subclasses must call setAdapters
 * before the recycler adapter is asked for, because until then it is null.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.List;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.event.ItemsEventSource;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.HeaderRecyclerAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.ItemsEventListener;
import ru.pelraro.ui.fragments.mailbox.ListMode;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;

/** A list of one kind of items, each load a page of them with the container's count. */
public abstract class MailItemsController<T extends ContentItem<?>, ID extends Serializable> extends BaseMailItemsController<T, ContentResult<T>, ID> {

    private final ItemsEventSource<ContentResult<T>> eventSource;
    private HeaderRecyclerAdapter<BaseMailMessagesAdapter<T, ?>> recyclerAdapter;

    protected MailItemsController(EventBoundFragment fragment, SwipeRefreshLayout layout, ItemsLoadCallback<ContentResult<T>> loadCallback,
                                  ListMode listMode, EditModeController editModeController, ID id, MailboxActionListener mailboxActionListener,
                                  Activity activity) {
        super(fragment, layout, loadCallback, listMode, editModeController, id, mailboxActionListener, activity);
        // createItemsEventSource runs inside the constructor, so an override runs before the
        // subclass's own fields are set and must not rely on them.
        eventSource = createItemsEventSource();
    }

    protected void setAdapters(BaseMailMessagesAdapter<T, ?> adapter, BannersAdapterWrapper bannersAdapterWrapper) {
        // Each call builds a new header adapter and replaces the one already on the recycler view.
        recyclerAdapter = new HeaderRecyclerAdapter<BaseMailMessagesAdapter<T, ?>>(getContext(), bannersAdapterWrapper, adapter);
        getRecyclerView().setAdapter(recyclerAdapter);
    }

    ItemsEventSource<ContentResult<T>> createItemsEventSource() {
        return new ItemsEventListener<>(this);
    }

    @Override
    public ItemsEventSource<ContentResult<T>> getItemsEventSource() {
        return eventSource;
    }

    @Override
    public HeaderRecyclerAdapter<BaseMailMessagesAdapter<T, ?>> getRecyclerAdapter() {
        return recyclerAdapter;
    }

    @Override
    protected List<T> itemsOf(ContentResult<T> items) {
        return items.getItems();
    }
}
