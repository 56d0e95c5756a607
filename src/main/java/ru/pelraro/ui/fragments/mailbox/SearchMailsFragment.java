/*
 * Each search builds a MailboxSearch from the query and the date range and hands it to a new
 * SearchMailItemsController, releasing the previous one. That controller loads into the
 * swipe-refresh list and reports back to this fragment as selection listener and load callback.
 * Query and dates are kept in fields, so a new range reruns the last query. Searches start from
 * the keyboard's search action, from the arguments' query at creation, or from setDateRange, and
 * the view must exist when any of them runs, since search reads it.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.ItemsEventSource;
import ru.pelraro.logic.folders.ItemsLoadCallback;
import ru.pelraro.logic.folders.SearchMailItemsController;
import ru.pelraro.ui.MailViewEventHandler;
import ru.pelraro.uikit.dialog.DateRangeDialog;

/**
 * The list of a search's results: the words typed in its field (or the intent's query) are searched
 * for in the account's letters, within the range of dates chosen, if any; a tap on a letter found
 * opens it, and an empty result says that nothing matched.
 */
public class SearchMailsFragment extends MailsAbstractFragment implements OnMailItemSelectedListener,
        ItemsLoadCallback<ContentResult<MailMessage>> {

    private final EditModeController editModeController = new EditModeController();
    /**
     * Null until the first search and replaced on every search, so getEventSource returns null
     * before any search.
     */
    private SearchMailItemsController controller;
    private Date dateFrom;
    private Date dateTo;
    /**
     * Holds the last query so setDateRange can rerun it; starts empty so it is never null.
     */
    private String query = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_mails_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getView().findViewById(R.id.empty_list)).setText(R.string.search_nothing_found);
        TextView query = getView().findViewById(R.id.search_query);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false leaves other actions to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        getView().findViewById(R.id.search_dates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateRangeDialog().show(getFragmentManager(), "date_range");
            }
        });
        // A query passed in the arguments under SearchManager.QUERY is put in the field and
        // searched at once; without arguments nothing runs until the user searches.
        String started = getArguments() != null ? getArguments().getString(SearchManager.QUERY) : null;
        if (started != null) {
            query.setText(started);
            search(started);
        }
    }

    /** Searches the account's letters for the query, in the range of dates; an empty query shows nothing. */
    private void search(String query) {
        this.query = query;
        MailboxSearch search = new MailboxSearch(query);
        search.setDateRange(dateFrom, dateTo);
        if (controller != null) {
            // Released before the field is overwritten; onDestroyView releases whichever
            // controller is current.
            controller.release();
        }
        // A new search starts outside edit mode, and the empty message stays hidden until the
        // first result arrives.
        editModeController.setEditMode(false);
        getView().findViewById(R.id.empty_list).setVisibility(View.GONE);
        Activity activity = getActivity();
        // The activity is passed as MailboxActionListener only when it implements that interface,
        // otherwise null; the folder id is the data manager's current one.
        controller = new SearchMailItemsController(this, (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout),
                this, this, search, editModeController,
                activity instanceof MailboxActionListener ? (MailboxActionListener) activity : null,
                CommonDataManager.from(getContext()).getCurrentFolderId());
        controller.refresh();
    }

    @Override
    public void onDestroyView() {
        if (controller != null) {
            controller.release();
        }
        super.onDestroyView();
    }

    @Override
    public ItemsEventSource getEventSource() {
        return controller == null ? null : controller.getItemsEventSource();
    }

    @Override
    public void onItemsLoaded(ContentResult<MailMessage> items) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.empty_list).setVisibility(items.getItems().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCounterChanged(long count) {
    }

    @Override
    public void onSelectionChanged(int previousSelected, int currentSelect, @NonNull SelectionChangedReason reason, boolean itemExpanded) {
        // Only a CLICK on a non-null letter opens it, through the hosting activity, which is cast
        // to MailViewEventHandler.
        MailMessage message = controller.getAdapter().getItemAt(currentSelect);
        if (reason == SelectionChangedReason.CLICK && message != null) {
            ((MailViewEventHandler) getActivity()).onGetMessageEvent(new MailViewFragment.GetMessageEvent(controller.getHeaderInfo(message)));
        }
    }

    @Override
    public void onItemsSelected(boolean hasSelected) {
    }

    /** A result came back from a letter opened from the list (or an undo): the search is run again. */
    public void handleIntent(Intent intent) {
        // Nothing happens without an intent or before the first search.
        if (intent != null && controller != null) {
            controller.refresh();
        }
    }

    /** True when the list left its edit mode instead of the screen closing. */
    public boolean handleBackPress() {
        if (editModeController.isInEditMode()) {
            editModeController.setEditMode(false);
            return true;
        }
        return false;
    }

    /**
     * Stores the range and reruns the last query with it; from and to go to
     * MailboxSearch.setDateRange as given, nulls included.
     */
    public void setDateRange(Date dateFrom, Date dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        search(query);
    }

    /** Shows what the filter tells, with its action. */
    public void applyFilter(SearchFilter filter) {
        // Uses getView, so it works only while the view exists; the action text is used only
        // together with a non-null action.
        Snackbar snackbar = Snackbar.make(getView(), filter.getMessage(), filter.getDuration());
        if (filter.getAction() != null) {
            snackbar.setAction(filter.getActionText(), filter.getAction());
        }
        snackbar.show();
    }

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public boolean handleBackPressed() {
        // Delegates to handleBackPress, so back first leaves edit mode and only then lets the
        // screen close.
        return handleBackPress();
    }

    @Override
    public void updateActionBar() {
    }

    @Override
    public void onFolderChanged() {
    }
}
