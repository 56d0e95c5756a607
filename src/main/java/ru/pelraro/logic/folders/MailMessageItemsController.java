/*
 * Builds the list controller for a folder of plain MailMessage rows, keyed by the folder id. The
 * constructor creates a MailMessagesAdapter that reports selection through a SelectionNotifier and
 * wraps it in a BannersAdapterWrapper. Both are handed to setAdapters, and the notifier is then
 * linked to the shared selection. Outbox folders get their own banner converter policy. Loading
 * goes through a message list event from the EventFactory, and each row's header is built from its
 * message.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Arrays;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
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
import ru.pelraro.ui.fragments.adapter.ConverterFactory;
import ru.pelraro.ui.fragments.adapter.LeadingPeriodicRule;
import ru.pelraro.ui.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.OutboxBannersPolicy;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.ListMode;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;
import ru.pelraro.utils.Locator;

public class MailMessageItemsController extends MailItemsController<MailMessage, Long> {

    /**
     * The only row adapter of this controller; getAdapter returns it and the banners wrapper wraps
     * it.
     */
    private final MailMessagesAdapter messagesAdapter;
    /**
     * Assigned inside createBannersWrapper, which runs during the constructor.
     */
    private BannerController bannerController;

    public MailMessageItemsController(FragmentActivity fragmentActivity, EventBoundFragment fragment,
                                     SwipeRefreshLayout layout, OnMailItemSelectedListener listener, ItemsLoadCallback<ContentResult<MailMessage>> callback,
                                     EditModeController editModeController, MailBoxFolder folder, MailboxActionListener mailboxActionListener,
                                     Activity v4Activity) {
        // fragmentActivity is passed as the base class's activity, while v4Activity is used only
        // for the banners adapter.
        super(fragment, layout, callback, ListMode.messages(), editModeController, folder.getId(), mailboxActionListener, fragmentActivity);
        SelectionNotifier selectionNotifier = new SelectionNotifier(listener);
        messagesAdapter = new MailMessagesAdapter(getContext(), selectionNotifier);
        BannersAdapterWrapper bannersAdapterWrapper = createBannersWrapper(messagesAdapter, fragmentActivity, folder.getId(), v4Activity);
        // setAdapters receives the messages adapter and its banners wrapper together.
        setAdapters(messagesAdapter, bannersAdapterWrapper);
        getSelection().addListener(selectionNotifier);
        // The selectables are set after the notifier is added to the selection, so both the
        // adapter and the selection are in place first.
        selectionNotifier.setSelectables(Arrays.asList(messagesAdapter, getSelection()));
    }

    private BannersAdapterWrapper createBannersWrapper(MailMessagesAdapter messagesAdapter, FragmentActivity fragmentActivity, long id, Activity v4Activity) {
        bannerController = new BannerController(fragmentActivity);
        BannersAdapterWrapper.Params builder = new BannersAdapterWrapper.Params(bannerController);
        // The rule is added before the wrapper is built, because these Params go into the
        // wrapper's constructor.
        builder.addRule(new LeadingPeriodicRule(0, 0));
        // Outbox folders get OutboxBannersPolicy; any other folder gets the default
        // ConverterFactory.
        ConverterFactory converterFactory = MailBoxFolder.isOutbox(id) ? new OutboxBannersPolicy() : new ConverterFactory();
        // This wrapper receives no position key provider, unlike the common and thread
        // controllers.
        BannersAdapterWrapper bannersDataSource = new BannersAdapterWrapper(messagesAdapter, new BannersAdapter(getContext(), v4Activity, id), getSelection(), converterFactory, builder);
        // Banners are attached only when the wrapper reports a non-null banners object.
        if (bannersDataSource.getBanners() != null) {
            // the controller is attached both as callbacks and as the controller itself
            bannersDataSource.getBanners().attach((BannerHolder.BannerCallbacks) bannerController);
            bannersDataSource.getBanners().attach(bannerController);
        }
        return bannersDataSource;
    }

    @Override
    protected MailItemsEvent<MailMessage, Long, ?> createEvent(EventBoundFragment eventBoundFragment, Long id) {
        // Asks the located EventFactory for the message list event of this folder id.
        return Locator.from(getContext()).locate(EventFactory.class).createMessageListEvent(eventBoundFragment, id, true);
    }

    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        return messagesAdapter;
    }

    @Override
    public HeaderInfo getHeaderInfo(MailMessage element) {
        // Headers come from each message alone, with no thread or search data added.
        return HeaderInfoFactory.fromMessage(element);
    }

    @Override
    public String getClickTag() {
        return "MailClick";
    }
}
