/*
 * Drives a mail list screen. The constructor wires a pull-to-refresh listener and a scroll
 * listener to the recycler, and start creates the subclass's access event. The remaining public
 * methods take the list's loads and states and apply them to the adapter, the spinner and the load
 * callback. Each load replaces the adapter's items, trims the selection to the new length, and is
 * then passed on. Selection keeps the chosen positions sorted and notifies its listeners, and
 * SelectionNotifier maps recycler rows to item positions and turns clicks into selection or choice
 * depending on edit mode.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.pelraro.logic.content.AccessStateSource;
import ru.pelraro.logic.content.ContentErrorInfo;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.event.ItemsEventSource;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.HeaderRecyclerAdapter;
import ru.pelraro.ui.fragments.adapter.Selectable;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.ListMode;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;

/**
 * Shows a mail list of a container (by id) in a recycler under a pull-to-refresh layout: the list's
 * access (made by the subclass) loads it, pulling refreshes it, scrolling to its end loads more.
 * In edit mode, clicks select items.
 */
public abstract class BaseMailItemsController<T extends ContentItem<?>, R, ID extends Serializable> {

    private final EventBoundFragment fragment;
    private final SwipeRefreshLayout layout;
    private final ItemsLoadCallback<R> loadCallback;
    private final ListMode listMode;
    private final EditModeController editModeController;
    private final ID id;
    private final MailboxActionListener mailboxActionListener;
    private final Activity activity;
    /**
     * One selection exists per controller; it is kept across loads and trimmed in onItemsLoaded.
     */
    private final Selection selection = new Selection();
    /**
     * Null until start runs. Scrolling does nothing while it is null, and refresh starts the event
     * instead.
     */
    private MailItemsEvent<T, ID, ?> event;

    protected BaseMailItemsController(EventBoundFragment fragment, SwipeRefreshLayout layout, ItemsLoadCallback<R> loadCallback, ListMode listMode,
                                      EditModeController editModeController, ID id, MailboxActionListener mailboxActionListener, Activity activity) {
        this.fragment = fragment;
        this.layout = layout;
        this.loadCallback = loadCallback;
        this.listMode = listMode;
        this.editModeController = editModeController;
        this.id = id;
        this.mailboxActionListener = mailboxActionListener;
        this.activity = activity;
        // A pull goes through refresh, so the selection is cleared before loading.
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The layout manager must be linear because the scroll listener casts to it to find the
        // last visible row.
        getRecyclerView().setLayoutManager(new LinearLayoutManager(activity));
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only downward scrolls (dy > 0) ask for more, passing the position of the last
                // visible row. Upward scrolls and callbacks with dy 0 do nothing.
                if (event != null && dy > 0) {
                    event.loadMore(manager.findLastVisibleItemPosition());
                }
            }
        });
    }

    public Context getContext() {
        return activity;
    }

    public Activity getHostActivity() {
        return activity;
    }

    /** The list inside the refresh layout (which also holds its spinner). */
    public RecyclerView getRecyclerView() {
        // Takes the first RecyclerView child and skips the layout's other children. A layout
        // without one throws, and the constructor reaches this at once.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) layout.getChildAt(i);
            }
        }
        throw new IllegalStateException("No list in the refresh layout");
    }

    public Selection getSelection() {
        return selection;
    }

    public ListMode getListMode() {
        return listMode;
    }

    public ID getId() {
        return id;
    }

    /** The screen whose error delegate handles the list's access errors. */
    public AccessStateSource getAccessSource() {
        return fragment;
    }

    public abstract ItemsEventSource<R> getItemsEventSource();

    public abstract BaseMailMessagesAdapter<T, ?> getAdapter();

    public abstract HeaderRecyclerAdapter<? extends BaseMailMessagesAdapter<T, ?>> getRecyclerAdapter();

    public abstract HeaderInfo getHeaderInfo(T element);

    /** The name the list's clicks are reported under. */
    public abstract String getClickTag();

    protected abstract MailItemsEvent<T, ID, ?> createEvent(EventBoundFragment eventBoundFragment, ID id);

    /** Starts loading the list through its access. */
    public void start() {
        // Replaces the held event with a new one from the subclass; refresh calls this only when
        // no event is held.
        event = createEvent(fragment, id);
    }

    /**
     * The selection is cleared first because its positions refer to the list as it was before the
     * reload.
     */
    public void refresh() {
        prepareRefresh();
        if (event == null) {
            start();
        } else {
            event.refresh();
        }
    }

    protected void prepareRefresh() {
        selection.clear();
    }

    public void release() {
        // Stops the event if one was started, then detaches both listeners so pulls and scrolls no
        // longer reach this controller.
        if (event != null) {
            event.stop();
        }
        layout.setOnRefreshListener(null);
        getRecyclerView().clearOnScrollListeners();
    }

    public void onItemsLoaded(R items) {
        // The adapter takes the items first, so retain uses its new item count. For example, a
        // list that shrinks from 10 items to 6 drops selected positions 6 to 9.
        getAdapter().setItems(itemsOf(items));
        selection.retain(getAdapter().getItemCount());
        loadCallback.onItemsLoaded(items);
    }

    /** The items of a load, where the load is the list of them. */
    @SuppressWarnings("unchecked")
    protected List<T> itemsOf(R items) {
        return (List<T>) items;
    }

    public void onCounterChanged(long count) {
        loadCallback.onCounterChanged(count);
    }

    public void onError(ContentErrorInfo errorInfo) {
        // The spinner always stops on error. A message is shown only when there is an action
        // listener and the info carries an exception.
        layout.setRefreshing(false);
        if (mailboxActionListener != null && errorInfo.getError() != null) {
            mailboxActionListener.showMessage(errorInfo.getError().getMessage());
        }
    }

    public void onRefreshing(boolean refreshing) {
        layout.setRefreshing(refreshing);
    }

    public void onRefreshResult(RefreshResult refreshResult) {
        // The result's content is not read; any result just stops the spinner.
        layout.setRefreshing(false);
    }

    public void onMoreAvailable(boolean moreAvailable) {
        // The flag only switches the adapter's loading row on or off.
        getRecyclerAdapter().setLoadingVisible(moreAvailable);
    }

    /** The positions of a list's items selected in edit mode. */
    public static class Selection implements Selectable {
        /**
         * A TreeSet keeps the positions ascending, which retain relies on to find the highest
         * position and cut the tail.
         */
        private final Set<Integer> positions = new TreeSet<>();
        /**
         * Listeners are kept in the order they were added, and the same listener may be added
         * twice, in which case it is called twice.
         */
        private final List<Listener> listeners = new ArrayList<>();

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public boolean isSelected(int position) {
            return positions.contains(position);
        }

        public boolean isEmpty() {
            return positions.isEmpty();
        }

        public Set<Integer> getPositions() {
            return Collections.unmodifiableSet(positions);
        }

        /**
         * remove returns false when the position was not selected, so one call flips the
         * position's state, and listeners are told every time.
         */
        public void toggle(int position) {
            if (!positions.remove(position)) {
                positions.add(position);
            }
            notifyListeners();
        }

        /**
         * Adds positions 0 to count - 1 to those already selected; for example, count 3 adds 0, 1
         * and 2. Listeners are told even when count is 0 or nothing new was added.
         */
        public void selectAll(int count) {
            for (int i = 0; i < count; i++) {
                positions.add(i);
            }
            notifyListeners();
        }

        /**
         * Listeners hear of a clear only when something was selected.
         */
        public void clear() {
            if (!positions.isEmpty()) {
                positions.clear();
                notifyListeners();
            }
        }

        /** Drops the positions past the end of a list that got shorter. */
        void retain(int count) {
            // With positions {1, 4, 7} and count 5, the last position 7 is at least 5, so clearing
            // the tailSet(5) view removes 7 from the set and listeners are told. With count 8,
            // nothing changes and no one is told.
            if (!positions.isEmpty() && ((TreeSet<Integer>) positions).last() >= count) {
                ((TreeSet<Integer>) positions).tailSet(count).clear();
                notifyListeners();
            }
        }

        private void notifyListeners() {
            // A copy of the list is iterated, so a listener may add listeners while it is being
            // notified.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onSelectionChanged(this);
            }
        }

        /**
         * Selection is itself Selectable, but its no-argument callback does nothing.
         */
        @Override
        public void onSelectionChanged() {
        }

        public interface Listener {
            void onSelectionChanged(Selection selection);
        }
    }

    /**
     * Turns the clicks on the items into selection: in edit mode they select items, else a click
     * chooses the item for the listener and a long click starts the edit mode with the item selected.
     */
    public class SelectionNotifier implements Selection.Listener {
        private final OnMailItemSelectedListener listener;
        private List<? extends Selectable> selectables = Collections.emptyList();
        /**
         * The item last chosen by a plain click. It is -1 until the first such click and is passed
         * on as the previous position.
         */
        private int current = -1;

        /**
         * The notifier is not registered with the selection here; it hears changes only after it
         * is added as a Selection listener.
         */
        public SelectionNotifier(OnMailItemSelectedListener listener) {
            this.listener = listener;
        }

        public void setSelectables(List<? extends Selectable> selectables) {
            this.selectables = selectables;
        }

        public boolean isSelected(int position) {
            return selection.isSelected(position);
        }

        /** The position is the row's in the recycler; the header's and the banners' rows are no items. */
        public void onItemClick(int position) {
            position = getRecyclerAdapter().toItemPosition(position);
            // A negative item position ends the click with no effect.
            if (position < 0) {
                return;
            }
            // In edit mode a click toggles the item. Otherwise it reports the previous and new
            // choice with reason CLICK, even when both are the same item.
            if (editModeController.isInEditMode()) {
                selection.toggle(position);
            } else {
                int previous = current;
                current = position;
                listener.onSelectionChanged(previous, position, OnMailItemSelectedListener.SelectionChangedReason.CLICK, false);
            }
        }

        public void onItemLongClick(int position) {
            position = getRecyclerAdapter().toItemPosition(position);
            if (position < 0) {
                return;
            }
            // A long click always enters edit mode and then toggles, so a long click on an item
            // already selected in edit mode deselects it.
            editModeController.setEditMode(true);
            selection.toggle(position);
        }

        @Override
        public void onSelectionChanged(Selection selection) {
            // Every selectable is told first, and then the listener learns whether anything is
            // still selected.
            for (Selectable selectable : selectables) {
                selectable.onSelectionChanged();
            }
            listener.onItemsSelected(!selection.isEmpty());
        }
    }
}
