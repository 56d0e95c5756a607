/*
 * Builds the list controller for a folder whose rows are ContentItem values: single messages,
 * thread representations or meta threads. The constructor creates the event source and registers a
 * connectivity receiver for network broadcasts. It then builds the adapter chain: a
 * CommonMailItemsAdapter, wrapped in a BannersAdapterWrapper, which becomes the data source of a
 * HeaderRecyclerAdapter set on the recycler view. A sticky header decoration and a divider
 * decoration are added to the view, and the header decoration is subscribed to the nested
 * ConnectivityReceiver, which keeps the latest network state and passes changes on to its
 * listeners. release tears down the decorations, banners, data source and receiver that the
 * constructor set up.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.ItemsEventSource;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.BannerController;
import ru.pelraro.ui.fragments.adapter.BannerHolder;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailItemsAdapter;
import ru.pelraro.ui.fragments.adapter.ConverterFactory;
import ru.pelraro.ui.fragments.adapter.DataSource;
import ru.pelraro.ui.fragments.adapter.HeaderRecyclerAdapter;
import ru.pelraro.ui.fragments.adapter.LeadingPeriodicRule;
import ru.pelraro.ui.fragments.adapter.OutboxBannersPolicy;
import ru.pelraro.ui.fragments.adapter.StickyHeaderDecoration;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.mailbox.DividerDecoration;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.ItemsEventListener;
import ru.pelraro.ui.fragments.mailbox.ListMode;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;
import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.SafeReceiverRegistrar;

public class CommonMailItemsController extends BaseMailItemsController<ContentItem<?>, List<ContentItem<?>>, Long> {

    /**
     * Stored with wildcard types and cast to the ContentItem-typed adapter where setupRecycler and
     * getAdapter need it.
     */
    private BaseMailMessagesAdapter<?, ?> messagesAdapter;
    /**
     * Set in setupRecycler; its data source is the banners wrapper, and release relies on that
     * when it casts the source back to BannersAdapterWrapper.
     */
    private HeaderRecyclerAdapter<? extends BaseMailMessagesAdapter<ContentItem<?>, ?>> recyclerAdapter;
    /**
     * Kept, like the divider below, so release can remove the exact instances that setupRecycler
     * added to the recycler view.
     */
    private StickyHeaderDecoration headerDecoration;
    private DividerDecoration dividerDecoration;
    /**
     * Registered in the constructor and unregistered in release; the header decoration is its only
     * listener here.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Created once in the constructor; getItemsEventSource returns this same instance.
     */
    private ItemsEventSource<List<ContentItem<?>>> eventSource;

    public CommonMailItemsController(FragmentActivity activity, SwipeRefreshLayout layout, ItemsLoadCallback<List<ContentItem<?>>> loadCallback,
                                     OnMailItemSelectedListener listener, EventBoundFragment eventBoundFragment, EditModeController editModeController, MailBoxFolder folder,
                                     @Nullable MailboxActionListener mailboxActionListener, Activity fragmentActivity) {
        // The folder id is the Long item id handed to the base class, which later reaches
        // createEvent.
        super(eventBoundFragment, layout, loadCallback, ListMode.messages(), editModeController, folder.getId(), mailboxActionListener, fragmentActivity);
        eventSource = createItemsEventSource();
        // The receiver must exist before initAdapters runs, because setupRecycler subscribes the
        // header decoration to it; reversing these steps would dereference a null field.
        connectivityReceiver = new ConnectivityReceiver(fragmentActivity);
        // Listens for CONNECTIVITY_ACTION broadcasts; release undoes this registration through the
        // same registrar.
        SafeReceiverRegistrar.from(getContext()).register(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)).apply();
        initAdapters(listener, folder, activity, fragmentActivity);
    }

    private void initAdapters(OnMailItemSelectedListener listener, MailBoxFolder folder, FragmentActivity activity, Activity fragmentActivity) {
        // The same notifier is given to the adapter and added as a selection listener; its
        // selectables are set last, once both the adapter and the selection exist.
        SelectionNotifier selectionNotifier = new SelectionNotifier(listener);
        messagesAdapter = new CommonMailItemsAdapter(getContext(), selectionNotifier, new DefaultItemsProvider());
        BannersAdapterWrapper bannersDataSource = createBannersWrapper(messagesAdapter, activity, folder.getId(), fragmentActivity);
        // Raw cast so the wildcard-typed field fits the ContentItem-typed parameter of
        // setupRecycler.
        setupRecycler((BaseMailMessagesAdapter) messagesAdapter, bannersDataSource);
        getSelection().addListener(selectionNotifier);
        selectionNotifier.setSelectables(Arrays.asList(messagesAdapter, getSelection()));
    }

    private BannersAdapterWrapper createBannersWrapper(BaseMailMessagesAdapter messagesAdapter, FragmentActivity activity, long folderId, Activity fragmentActivity) {
        BannerController bannerController = new BannerController(activity);
        BannersAdapterWrapper.Params builder = new BannersAdapterWrapper.Params(bannerController);
        // The rule is added before the wrapper is built, because these Params are passed into the
        // wrapper's constructor.
        builder.addRule(new LeadingPeriodicRule(0, 0));
        // Outbox folders get an OutboxBannersPolicy as converter factory; every other folder gets
        // a plain ConverterFactory.
        ConverterFactory converterFactory = MailBoxFolder.isOutbox(folderId) ? new OutboxBannersPolicy() : new ConverterFactory();
        // Combines the messages adapter, a key provider that maps positions to message ids, the
        // banners adapter for this folder, the shared selection, the converter factory and the
        // params.
        BannersAdapterWrapper bannersDataSource = new BannersAdapterWrapper(messagesAdapter, createPositionConverter(), new BannersAdapter(getContext(), fragmentActivity, folderId), getSelection(), converterFactory, builder);
        // getBanners can return null, so banner attachment happens only when there are banners.
        if (bannersDataSource.getBanners() != null) {
            // the controller is attached both as callbacks and as the controller itself
            bannersDataSource.getBanners().attach((BannerHolder.BannerCallbacks) bannerController);
            bannersDataSource.getBanners().attach(bannerController);
        }
        return bannersDataSource;
    }

    private ItemsEventSource<List<ContentItem<?>>> createItemsEventSource() {
        // The listener is bound to this controller; it is called once from the constructor, before
        // the adapters exist.
        return new ItemsEventListener<>(this);
    }

    @Override
    public ItemsEventSource<List<ContentItem<?>>> getItemsEventSource() {
        return eventSource;
    }

    @Override
    public BaseMailMessagesAdapter<ContentItem<?>, ?> getAdapter() {
        // Unchecked cast from the wildcard-typed field; it matches what initAdapters stores.
        return (BaseMailMessagesAdapter<ContentItem<?>, ?>) messagesAdapter;
    }

    @Override
    public HeaderRecyclerAdapter<? extends BaseMailMessagesAdapter<ContentItem<?>, ?>> getRecyclerAdapter() {
        return recyclerAdapter;
    }

    @Override
    public HeaderInfo getHeaderInfo(ContentItem element) {
        // Messages and thread representations each get their own header; any other item, such as
        // one that is neither, yields null.
        if (element instanceof MailMessage) {
            return HeaderInfoFactory.fromCommonMessage((MailMessage) element);
        } else if (element instanceof MailThreadRepresentation) {
            return HeaderInfoFactory.fromCommonThread((MailThreadRepresentation) element);
        }
        return null;
    }

    @Override
    protected MailItemsEvent<ContentItem<?>, Long, ?> createEvent(EventBoundFragment eventBoundFragment, Long id) {
        // Looks up the EventFactory through the Locator for this context and asks it for the
        // common mail list event for the folder id.
        return Locator.from(getContext()).locate(EventFactory.class).createCommonMailListEvent(eventBoundFragment, id, true);
    }

    @Override
    public void release() {
        // Teardown runs in reverse of setup: base release, then removal of both decorations, then
        // banner invalidation before the data source is destroyed, then receiver unregistration.
        super.release();
        getRecyclerView().removeItemDecoration(headerDecoration);
        getRecyclerView().removeItemDecoration(dividerDecoration);
        ((BannersAdapterWrapper) recyclerAdapter.getDataSource()).invalidateBanners();
        // The banners are invalidated on the previous line before the wrapper is destroyed here.
        recyclerAdapter.getDataSource().destroy();
        SafeReceiverRegistrar.from(getContext()).unregister(connectivityReceiver).apply();
    }

    private void setupRecycler(BaseMailMessagesAdapter<ContentItem<?>, ?> messagesAdapter, DataSource<?> bannersDataSource) {
        // The recycler adapter draws rows from the banners wrapper and is also handed the messages
        // adapter directly.
        recyclerAdapter = new HeaderRecyclerAdapter<>(getContext(), bannersDataSource, messagesAdapter);
        // The decoration reads from both adapters and calls back into this controller, for example
        // through getHeaderInfo.
        headerDecoration = new StickyHeaderDecoration(recyclerAdapter, messagesAdapter, this);
        dividerDecoration = new DividerDecoration(getHostActivity());
        getRecyclerView().setAdapter(recyclerAdapter);
        getRecyclerView().addItemDecoration(headerDecoration);
        getRecyclerView().addItemDecoration(dividerDecoration);
        // Passing false means the decoration is not told the state recorded at construction; it
        // hears only about later changes.
        connectivityReceiver.addListener(headerDecoration, false);
    }

    private StrategyPositionConverter.KeyProvider createPositionConverter() {
        // Maps an adapter position to a string message id, which the banners wrapper uses as a
        // comparable key.
        return new StrategyPositionConverter.KeyProvider(messagesAdapter) {
            @Override
            public Comparable getKey(int position) {
                return toMessageId(position);
            }

            public String toMessageId(int position) {
                // A MailMessage gives its own id, and a thread representation or MetaThread gives
                // its last message id; any other item type falls through to an empty string key.
                ContentItem item = ((CommonMailItemsAdapter) this.getSource()).getItemAt(position);
                if (item instanceof MailMessage) {
                    return ((MailMessage) item).getId();
                } else if (item instanceof MailThreadRepresentation) {
                    return ((MailThreadRepresentation) item).getLastMessageId();
                } else if (item instanceof MetaThread) {
                    return ((MetaThread) item).getLastMessageId();
                }
                return "";
            }
        };
    }

    @Override
    public String getClickTag() {
        // Tag that identifies clicks from this list; it differs from the tags of the message,
        // thread and thread-message controllers.
        return "CommonMailClick";
    }

    /**
     * Tracks the current network state and forwards each change to its registered listeners in the
     * order they were added.
     */
    private static class ConnectivityReceiver extends NetworkStateReceiver {
        private List<NetworkStateListener> listeners = new ArrayList<>();
        /**
         * Resolved once at construction and replaced on every change; while it is null,
         * addListener sends nothing even when asked to.
         */
        private NetworkState currentState;

        public ConnectivityReceiver(Context context) {
            super(context);
            currentState = resolveState(context, getNetworkInfo(context));
        }

        @Override
        protected void onNetworkStateChanged(NetworkState state) {
            // Storing the state before notifying lets a listener added later with
            // checkCurrentState receive this latest value.
            currentState = state;
            for (NetworkStateListener listener : listeners) {
                listener.onStateChanged(state);
            }
        }

        // the listener gets the last known state at once only when asked to
        public void addListener(NetworkStateListener listener, boolean checkCurrentState) {
            // Listeners are appended with no duplicate check, so a listener added twice is
            // notified twice for each change.
            listeners.add(listener);
            if (currentState != null && checkCurrentState) {
                listener.onStateChanged(currentState);
            }
        }
    }
}
