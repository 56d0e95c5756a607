/*
 * A variant of the search controller that uses ListMode.search instead of a caller-chosen mode,
 * mixes no banners into the results, and reports search mode to headers.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.SearchMessagesAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.ListMode;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;

public class SearchMailItemsController extends SearchItemsController{

    public SearchMailItemsController(EventBoundFragment fragment, SwipeRefreshLayout layout,
                                     ItemsLoadCallback<ContentResult<MailMessage>> loadCallback, OnMailItemSelectedListener listener,
                                     MailboxSearch search, EditModeController editModeController, MailboxActionListener mailboxActionListener, long folderId) {
        // The list mode is fixed here rather than passed in by the caller.
        super(fragment, layout, loadCallback, listener, ListMode.search(), search, editModeController, mailboxActionListener, folderId);
    }

    // no banners are mixed into these results
    @Override
    protected BannersAdapterWrapper createBannersWrapper(SearchMessagesAdapter messagesAdapter, Activity fragmentActivity, long id) {
        // Runs inside the superclass constructor; it reads no fields of this class, so it works
        // before this class has finished initialising.
        return new BannersAdapterWrapper(messagesAdapter);
    }

    @Override
    protected boolean isSearchMode() {
        // Makes getHeaderInfo pass true along with the search.
        return true;
    }
}
