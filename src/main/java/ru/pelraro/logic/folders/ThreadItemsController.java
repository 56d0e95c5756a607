/*
 * Builds the list controller for a folder shown as threads, with one MailThreadRepresentation per
 * row, keyed by the folder id. The constructor builds a ThreadRepresentationsAdapter with a
 * selection notifier and a banner controller. It then wraps the adapter in a BannersAdapterWrapper
 * that locates rows by the thread's last message id, and hands both to setAdapters. Loading uses a
 * thread representation list event, and headers are built from each thread.
 */
package ru.pelraro.logic.folders;

import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Arrays;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.BannerController;
import ru.pelraro.ui.fragments.adapter.BannerHolder;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.LeadingPeriodicRule;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.adapter.ThreadRepresentationsAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.ListMode;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;
import ru.pelraro.utils.Locator;

public class ThreadItemsController extends MailItemsController<MailThreadRepresentation, Long> {

    /**
     * The row adapter; getAdapter returns it, and the key provider reads rows from it.
     */
    private final ThreadRepresentationsAdapter representationsAdapter;
    /**
     * Created in the constructor and attached to the banners when there are any.
     */
    private BannerController bannerController;


    public ThreadItemsController(EventBoundFragment fragment, SwipeRefreshLayout layout,
                                 OnMailItemSelectedListener selectedListener, ItemsLoadCallback<ContentResult<MailThreadRepresentation>> callback,
                                 EditModeController editModeController, MailBoxFolder folder, MailboxActionListener mailboxActionListener) {
        // ListMode.threads and the folder id are given to the base class; the fragment supplies
        // the activity.
        super(fragment, layout, callback, ListMode.threads(), editModeController, folder.getId(), mailboxActionListener, fragment.getActivity());
        // The notifier is given to the adapter now and linked to the selection after setAdapters.
        SelectionNotifier selectionNotifier = new SelectionNotifier(selectedListener);
        representationsAdapter = new ThreadRepresentationsAdapter(getContext(), selectionNotifier);
        bannerController = new BannerController(fragment.getActivity());
        BannersAdapterWrapper.Params builder = new BannersAdapterWrapper.Params(bannerController);
        // Added before the params are passed to the wrapper below.
        builder.addRule(new LeadingPeriodicRule(0, 0));
        BannersAdapter bannersDataSource = new BannersAdapter(getContext(), fragment.getActivity(), folder.getId());
        // Unlike the message controller, no converter factory is supplied, but a key provider is.
        BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(representationsAdapter, createPositionConverter(representationsAdapter), bannersDataSource, getSelection(), builder);
        // getBanners can be null; the banner controller is attached only when banners exist.
        if (bannersAdapterWrapper.getBanners() != null) {
            // the controller is attached both as callbacks and as the controller itself
            bannersAdapterWrapper.getBanners().attach((BannerHolder.BannerCallbacks) bannerController);
            bannersAdapterWrapper.getBanners().attach(bannerController);
        }

        // The adapters are installed before the selection wiring that follows.
        setAdapters(representationsAdapter, bannersAdapterWrapper);
        getSelection().addListener(selectionNotifier);
        // The selectables are set last, once the adapter and the selection both exist.
        selectionNotifier.setSelectables(Arrays.asList(representationsAdapter, getSelection()));
    }


    private StrategyPositionConverter.KeyProvider createPositionConverter(ThreadRepresentationsAdapter threadRepresentationsAdapter) {
        // Maps a row position to its thread's last message id, which the banners wrapper uses as
        // the key.
        return new StrategyPositionConverter.KeyProvider(threadRepresentationsAdapter) {
            @Override
            public Comparable getKey(int position) {
                return toMessageId(position);
            }

            public String toMessageId(int position) {
                // The key is read directly from the row at this position.
                return ((ThreadRepresentationsAdapter) getSource()).getItemAt(position).getLastMessageId();
            }
        };
    }

    @Override
    public HeaderInfo getHeaderInfo(MailThreadRepresentation element) {
        // Each header is built from its thread representation.
        return HeaderInfoFactory.fromThread(element);
    }

    @Override
    public BaseMailMessagesAdapter<MailThreadRepresentation, ?> getAdapter() {
        return representationsAdapter;
    }

    @Override
    protected MailItemsEvent<MailThreadRepresentation, Long, ?> createEvent(EventBoundFragment eventBoundFragment, Long id) {
        // Unlike the message and common list events, this factory call takes no boolean argument.
        return Locator.from(getContext()).locate(EventFactory.class).createThreadRepresentationListEvent(eventBoundFragment, id);
    }

    @Override
    public String getClickTag() {
        // Tag for clicks on thread rows, separate from the message and thread-message tags.
        return "ThreadClick";
    }

}
