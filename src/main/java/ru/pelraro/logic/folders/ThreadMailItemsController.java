/*
 * Shows the messages inside one thread, keyed by the thread's string id rather than a folder id.
 * The constructor builds a ThreadMessagesAdapter backed by an AccessHolder, plus a
 * ThreadItemsSource made from the thread representation. That source supplies the wrapper's params
 * and also provides the per-position item ids used as banner keys. Banners are looked up for the
 * thread's folder, and each message header carries the thread id.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.LeadingPeriodicRule;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.adapter.ThreadItemsSource;
import ru.pelraro.ui.fragments.adapter.ThreadMessagesAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.ListMode;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;
import ru.pelraro.utils.Locator;

public class ThreadMailItemsController extends MailItemsController<MailMessage, String> {

    private final ThreadMessagesAdapter threadAdapter;
    /**
     * Exposed through getThreadItems; it also feeds the banner params and the key strategy.
     */
    private final ThreadItemsSource threadItems;
    /**
     * Kept so getHeaderInfo can stamp each header with this thread's id.
     */
    private final MailThreadRepresentation thread;

    public ThreadMailItemsController(EventBoundFragment fragment, SwipeRefreshLayout layout,
                                     ItemsLoadCallback<ContentResult<MailMessage>> loadCallback, OnMailItemSelectedListener listener, EditModeController controller,
                                     MailThreadRepresentation representation, MailboxActionListener mailboxActionListener) {
        // The string thread id is the item id, so createEvent receives it.
        super(fragment, layout, loadCallback, ListMode.threadMessages(), controller, representation.getMailThreadId(), mailboxActionListener, fragment.getActivity());
        this.thread = representation;
        // The AccessHolder wraps the base class's access source for the adapter.
        AccessHolder accessHolder = new AccessHolder(getAccessSource(), null);
        threadAdapter = new ThreadMessagesAdapter(getContext(), listener, accessHolder);
        // The source is built from the same representation the controller displays.
        threadItems = new ThreadItemsSource(getContext(), representation);
        // Banners are looked up for the folder that holds the thread.
        BannersAdapterWrapper bannersAdapterWrapper = createBannersWrapper(threadAdapter, threadItems, fragment.getActivity(), representation.getFolderId());
        setAdapters(threadAdapter, bannersAdapterWrapper);
    }

    private BannersAdapterWrapper createBannersWrapper(ThreadMessagesAdapter threadAdapter, ThreadItemsSource threadItemsSource, Activity fragmentActivity, long id) {
        // The params take the thread items source, whereas the folder controllers pass a banner
        // controller.
        BannersAdapterWrapper.Params builder = new BannersAdapterWrapper.Params(threadItemsSource);
        // The banners adapter, the shared selection and the params are combined here; the key
        // strategy is added afterwards.
        BannersAdapterWrapper banexDataSource = new BannersAdapterWrapper(threadAdapter, new BannersAdapter(getContext(), fragmentActivity, id), getSelection(), builder);
        // Registers a key provider with the value 3 and the leading periodic rule on the wrapper.
        banexDataSource.addStrategy(3, new StrategyPositionConverter.KeyProvider(threadItemsSource) {
            @Override
            public Comparable getKey(int position) {
                return toItemId(position);
            }

            public Long toItemId(int position) {
                // Keys are the source's item ids, read for each position.
                return threadItemsSource.getItemId(position);
            }
        }, new LeadingPeriodicRule(0, 0));
        // Banners are invalidated once the strategy is registered and before the wrapper is
        // returned.
        banexDataSource.invalidateBanners();
        return banexDataSource;
    }

    @Override
    protected MailItemsEvent<MailMessage, String, ?> createEvent(EventBoundFragment eventBoundFragment, String id) {
        // Asks the located EventFactory for the in-thread message list event for this thread id.
        return Locator.from(getContext()).locate(EventFactory.class).createMessageListInThreadEvent(eventBoundFragment, id);
    }

    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        return threadAdapter;
    }

    @Override
    public HeaderInfo getHeaderInfo(MailMessage element) {
        HeaderInfo headerInfo = HeaderInfoFactory.fromMessage(element);
        // The message header is extended with this thread's id.
        return HeaderInfoFactory.withThreadId(headerInfo, thread.getMailThreadId());
    }

    public ThreadItemsSource getThreadItems() {
        // Returns the same source that drives the banner key strategy.
        return threadItems;
    }

    @Override
    public String getClickTag() {
        return "ThreadMailClick";
    }
}
