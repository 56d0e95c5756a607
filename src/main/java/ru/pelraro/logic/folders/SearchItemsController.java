/*
 * Shows the messages that match a MailboxSearch; the search object is also the item id given to
 * the base class and to the search event. The constructor builds a SearchMessagesAdapter backed by
 * an AccessHolder and wraps it through createBannersWrapper, a hook that subclasses can replace.
 * isSearchMode is a second hook, false here, that is passed into every header. refresh loads only
 * when the search text is non-empty, and otherwise just hides the loading indicator.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.ItemsEventSource;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.SearchMessagesAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.ListMode;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;
import ru.pelraro.ui.fragments.mailbox.SearchEventListener;
import ru.pelraro.utils.Locator;

public class SearchItemsController extends MailItemsController<MailMessage, MailboxSearch> {

    private final SearchMessagesAdapter messagesAdapter;
    /**
     * Kept so refresh can check its text and getHeaderInfo can add it to headers.
     */
    private final MailboxSearch search;

    public SearchItemsController(EventBoundFragment fragment, SwipeRefreshLayout layout,
                                 ItemsLoadCallback<ContentResult<MailMessage>> loadCallback, OnMailItemSelectedListener listener, ListMode listMode,
                                 MailboxSearch search, EditModeController editModeController, MailboxActionListener mailboxActionListener, long folderId) {
        // The search itself is the id type, so createEvent later receives this same object.
        super(fragment, layout, loadCallback, listMode, editModeController, search, mailboxActionListener, fragment.getActivity());
        this.search = search;
        // The AccessHolder is built from the base class's access source and handed to the adapter.
        AccessHolder accessHolder = new AccessHolder(getAccessSource(), null);
        messagesAdapter = new SearchMessagesAdapter(getContext(), listener, accessHolder);

        // Overridable call made during construction, so an override must not depend on fields of
        // the subclass.
        BannersAdapterWrapper bannersAdapterWrapper = createBannersWrapper(messagesAdapter, fragment.getActivity(), folderId);
        setAdapters(messagesAdapter, bannersAdapterWrapper);
    }

    protected BannersAdapterWrapper createBannersWrapper(SearchMessagesAdapter messagesAdapter, Activity fragmentActivity, long id) {
        // Banners come from this folder's BannersAdapter; no converter, key provider or params are
        // supplied.
        return new BannersAdapterWrapper(messagesAdapter, new BannersAdapter(getContext(), fragmentActivity, id), getSelection());
    }

    @Override
    ItemsEventSource<ContentResult<MailMessage>> createItemsEventSource() {
        // Replaces the base event source with a SearchEventListener bound to this controller.
        return new SearchEventListener<>(this);
    }

    // an empty query is not sent; only the loading state is cleared
    @Override
    public void refresh() {
        // TextUtils.isEmpty is true for both null and "", so for either value no search event is
        // sent and the loading row is hidden instead.
        if (!TextUtils.isEmpty(search.getSearchText())) {
            // prepareRefresh runs before the base refresh starts loading.
            prepareRefresh();
            super.refresh();
        } else {
            getRecyclerAdapter().setLoadingVisible(false);
        }
    }

    @Override
    protected MailItemsEvent<MailMessage, MailboxSearch, ?> createEvent(EventBoundFragment eventBoundFragment, MailboxSearch id) {
        return Locator.from(getContext()).locate(EventFactory.class).createSearchMessagesEvent(eventBoundFragment, id, true);
    }

    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        return messagesAdapter;
    }

    @Override
    public HeaderInfo getHeaderInfo(MailMessage element) {
        HeaderInfo headerInfo = HeaderInfoFactory.fromMessage(element);
        // The message header is extended with the search and the mode flag; here the flag is
        // false, and a subclass can set it true.
        return HeaderInfoFactory.withSearch(headerInfo, search, isSearchMode());
    }

    @Override
    public String getClickTag() {
        return "MailClick";
    }

    protected boolean isSearchMode() {
        // Hook for subclasses; this class reports that it is not in search mode.
        return false;
    }

}
