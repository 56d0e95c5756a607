/*
 * Fragment that shows account controls, option rows and folder entries in one ListView under a
 * shared header. onAttach requires the host to implement AccountSelectionListener and
 * NavDrawerResolver. It then builds the account header, bonus, cloud, folder list and cross-promo
 * presenters plus the options view, all sharing the inherited state storage, pending store and
 * error delegate. onCreateView binds them to the inflated header and fills the section adapter in
 * a fixed row order. Clicks are dispatched by the type of the clicked item, and the inner
 * FolderItemsController keeps at most one expanded section highlighted.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.StatisticNameProvider;
import ru.pelraro.data.cache.ImageCache;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.BaseMailFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.promo.PromoSettings;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.ActivityReceiver;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.ExpandedDrawerLayout;
import ru.pelraro.ui.Navigator;
import ru.pelraro.ui.NavDrawerResolver;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.account.AccountHeaderView;
import ru.pelraro.ui.appwall.CrossPromoDelegate;
import ru.pelraro.ui.bonus.BonusPresenter;
import ru.pelraro.ui.cloud.CloudSectionView;
import ru.pelraro.ui.folder.FolderListController;
import ru.pelraro.ui.fragments.adapter.AccountListItem;
import ru.pelraro.ui.fragments.adapter.AdapterItemWrapper;
import ru.pelraro.ui.fragments.adapter.AdapterSection;
import ru.pelraro.ui.fragments.adapter.Banner;
import ru.pelraro.ui.fragments.adapter.FolderEntry;
import ru.pelraro.ui.fragments.adapter.FolderItemsAdapter;
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter;
import ru.pelraro.ui.fragments.view.BlurredDrawable;
import ru.pelraro.ui.fragments.view.ImageLoadCallback;
import ru.pelraro.ui.options.AccountOptionsView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "FoldersFragment")
public class FoldersFragment extends AbstractAccessFragment implements AdapterView.OnItemClickListener, Navigator, BonusPresenter.BonusListener, AdsView {

    /**
     * Maps a folder id to its statistic name through MailBoxFolder; isSkipped always returns
     * false.
     */
    public static class FolderStatisticName implements StatisticNameProvider<Long> {
        @Override
        public String getStatisticName(Long param) {
            return MailBoxFolder.getStatisticName(param);
        }

        public boolean isSkipped() {
            return false;
        }
    }

    private static final Log log = Log.getLog(FoldersFragment.class);

    /**
     * Assigned in onAttach, which runs before onCreate, so it is already set when onCreate passes
     * it to FoldersAnalytic.
     */
    private CommonDataManager dataManager;

    private ImageView promoShield;

    private FolderSectionListAdapter folderAdapter;
    private FolderItemsAdapter itemsAdapter;
    /**
     * Exists only between onCreateView and view destruction; scrollToFolders and resetSelection
     * dereference it directly.
     */
    protected ListView folderList;

    private AccountOptionsView optionsView;
    private AccountSelectionListener activityHost;
    private FolderListController folderPresenter;
    private CrossPromoDelegate actionsPresenter;
    private BonusPresenter bonusPresenter;
    private CloudSectionView cloudPresenter;
    private AccountHeaderView accountPresenter;

    /**
     * Initialised with the fragment so that it already exists when onAttach passes it to
     * AccountOptionsView.
     */
    private FolderItemsListener itemsController = new FolderItemsController();


    private FoldersAnalytic analytics;
    private NavDrawerResolver activityRouter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement AccountSelectionListener fails here with a message
            // naming the required interface; the NavDrawerResolver cast below carries no such
            // message.
            activityHost = (AccountSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + AccountSelectionListener.class.getSimpleName());
        }
        activityRouter = (NavDrawerResolver) activity;
        dataManager = CommonDataManager.from(getActivity());


        ActivityReceiver receiver = CastUtils.cast(activity, ActivityReceiver.class);

        Context context = activity.getApplicationContext();
        PresenterFactory factory = Locator.from(context).locate(PresenterFactory.class);
        // super.onAttach has already bound the shared stores to the activity's access controller;
        // getMailState is null unless the host is a BaseMailActivity.
        accountPresenter = new AccountHeaderView(context, this, getActivity(), factory, getStateStorage(), getPendingStore(), activityHost, getMailState(), this, activityRouter);
        bonusPresenter = new BonusPresenter(context, getActivity(), this, factory, getStateStorage(), getPendingStore(), getMailState());
        cloudPresenter = new CloudSectionView(context, getActivity(), this, factory, getStateStorage(), getPendingStore(), getMailState());
        folderPresenter = new FolderListController(context, this, factory, getStateStorage(), getPendingStore(), getMailState(), receiver, this);

        // Unlike the other presenters, the cross-promo delegate takes the lifecycle controller
        // from getStateHost rather than the storage and pending stores.
        actionsPresenter = new CrossPromoDelegate(this, getStateHost(), this, factory, getMailState(), this);

        optionsView = new AccountOptionsView(context, getActivity(), dataManager, itemsController);
    }

    /**
     * Reports to the bonus presenter on every scroll-state change (touch scroll, fling, idle); the
     * per-frame onScroll callback is left empty.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            bonusPresenter.onPromoVisible();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the folder presenter's listener and the host references are dropped; the presenters
        // are replaced on the next onAttach.
        folderPresenter.detachListener();
        activityHost = null;
        activityRouter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment, whereas folderAdapter is rebuilt in each onCreateView, so
        // folder entries outlive a view recreation.
        itemsAdapter = new FolderItemsAdapter(getActivity());
        analytics = new FoldersAnalytic(getActivity(), itemsAdapter, dataManager, getMailState());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Account, bonus, cloud and restore-button state are refreshed every time the fragment
        // returns to the foreground.
        accountPresenter.resetAccountSection();
        bonusPresenter.onAttached();
        cloudPresenter.loadCloudInfo();
        optionsView.refreshRestoreButton();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container,
        Bundle savedInstanceState) {
        View result = layoutInflater.inflate(R.layout.fragment_folders, container, false);
        // Inflated without a parent because it becomes a ListView header through addHeaderView,
        // not a child of the container.
        View listHeader = layoutInflater.inflate(R.layout.folder_fragment_list_header, null);
        accountPresenter.bindHeader(listHeader);
        optionsView.bindHeader(listHeader);
        folderList = (ListView) result.findViewById(R.id.folder_list);
        folderList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderList.setOnScrollListener(scrollListener);
        folderAdapter = new FolderSectionListAdapter(getActivity());
        folderPresenter.attachOptionsAdapter(folderAdapter);
        // The calls below fix the row order: rows added through itemsController or optionsView
        // come first, and the folder entries adapter is appended last as one wrapped item, which
        // scrollToFolders relies on.
        bonusPresenter.bind(result, itemsController);
        cloudPresenter.attachSectionHolder(itemsController);
        itemsController.addItem(new AccountListItem(getContext(), accountPresenter.createLogoutOption()));
        optionsView.setupAdapter(folderAdapter);
        optionsView.bindSettingsButton(listHeader, folderAdapter);
        optionsView.addOnlineBonus(folderAdapter);
        optionsView.addCalendar(folderAdapter);
        optionsView.addCleanMaster(folderAdapter);
        optionsView.addRestoreAccess(folderAdapter);
        optionsView.addFines(folderAdapter);
        folderAdapter.add(new AdapterItemWrapper.Item(itemsAdapter));
        // Added before setAdapter, which older Android ListView versions require for header views.
        folderList.addHeaderView(listHeader);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(this);

        View accountsContainer = listHeader.findViewById(R.id.accounts_and_settings_container);
        promoShield = (ImageView) listHeader.findViewById(R.id.promo_shield);
        // Promo shield visibility is read from PromoSettings again on each view creation.
        setPromoVisible(getPromoSettings().shouldShowPromo());
        accountPresenter.bindAddButton(listHeader);
        // Gets the blurred picture when it is cached, or a plain colour while it loads.
        accountsContainer.setBackgroundDrawable(createBackgroundDrawable(accountsContainer));
        return result;
    }

    public void setPromoVisible(boolean visible) {
        promoShield.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private PromoSettings getPromoSettings() {
        return Locator.from(getContext()).locate(PromoSettings.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Started before super.onViewCreated; registerListener pairs with unregisterListener in
        // onDestroyView.
        folderPresenter.onStart();
        optionsView.registerListener();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cross promo is requested on every start, not once per fragment.
        actionsPresenter.showCrossPromo();
    }

    @Override
    public void onDestroyView() {
        log.d("onDestroyView");
        optionsView.unregisterListener();
        super.onDestroyView();
    }

    /**
     * Clicking the header row yields null data, which matches no branch, and items of any other
     * type are ignored as well.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        if (item instanceof FolderSectionListAdapter.SectionItem) {
            ((FolderSectionListAdapter.SectionItem) item).getClickAction().run();
        } else if (item instanceof Banner) {
            Banner current = (Banner) item;
            // The banner's list position, which counts the header row, is passed on as is.
            actionsPresenter.bindBanner(itemsAdapter, current, position);
        } else if (item instanceof FolderEntry) {
            FolderEntry entry = (FolderEntry) item;
            actionsPresenter.updateItem(entry.getId(), entry.getTitle());
        } else if (item instanceof BaseMailFolder) {
            this.folderPresenter.onItemClick(parent, position);
        }
    }

    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        // Only RESULT_OK acts: a logout refreshes the account header, and clearing the bin or spam
        // is reported to analytics. Every result, including failures and other codes, still
        // reaches super.
        if (resultCode == Activity.RESULT_OK) {
            switch (code) {
                case LOGOUT:
                    accountPresenter.refresh();
                    break;
                case CLEAR_BIN:
                case CLEAR_SPAM:
                    analytics.onFolderCleared();
                    break;
            }
        }

        super.onRequestResult(code, resultCode, data);
    }


    @Override
    public void showSections(List<FolderEntry> entries) {
        // Replaces the folder entries, which appear inside folderAdapter through the wrapped
        // itemsAdapter row.
        itemsAdapter.setEntries(entries);
    }

    public void refresh() {
        analytics.onRefresh();
        itemsAdapter.notifyDataSetChanged();
        // Any visible bonus promo is dismissed on each refresh.
        bonusPresenter.dismissPromo();
    }

    public void updateAccounts() {
        accountPresenter.resetActiveAccount();
    }

    public void clearItems() {
        itemsAdapter.clear();
    }

    @Override
    public void restartApp() {
        // Does nothing when not added, since there is no activity to restart. CLEAR_TASK together
        // with NEW_TASK starts ClearTaskActivity in a fresh task with the old activities removed,
        // and finish ends the current one.
        if (isAdded()) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, ClearTaskActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void scrollToFolders() {
        // Posted to the list's queue so the counts are read after pending layout work.
        folderList.post(new Runnable() {
            @Override
            public void run() {
                // folders follow the header and section rows in the list
                int actualPositionToSet = folderList.getCount() - itemsAdapter.getCount();
                // For example, a list of 17 rows holding 10 folder entries gives position 7, the
                // first row after the 7 rows that precede the folders.
                folderList.smoothScrollToPosition(actualPositionToSet);
            }
        });
    }

    public void resetSelection() {
        // Clearing choices alone does not redraw the rows, so the adapter is notified too.
        folderList.clearChoices();
        folderAdapter.notifyDataSetChanged();
    }

    public void reloadFolders() {
        // Drives the folder presenter's onResume directly; resetFolderState below drives its
        // onPause.
        folderPresenter.onResume();
    }


    public void resetFolderState() {
        folderPresenter.onPause();
    }

    /**
     * Tracks the sections added to the list in insertion order and keeps their expansion,
     * highlight and header visibility consistent; each change re-renders folderAdapter.
     */
    private class FolderItemsController implements FolderItemsListener {

        /**
         * Only sections added through addItem are tracked; rows that optionsView adds to
         * folderAdapter directly are untouched by updateVisibility.
         */
        private final List<AdapterSection> items = new ArrayList<AdapterSection>();

        @Override
        public void addItem(AdapterSection item) {
            items.add(item);
            folderAdapter.add(new AdapterItemWrapper.Item(item));
        }

        @Override
        public void select(AdapterSection target) {
            // Selecting does not collapse other sections, so several may be expanded at once, but
            // only the first in insertion order is highlighted.
            target.setExpanded(true);
            updateVisibility();
            folderAdapter.notifyDataSetChanged();
        }

        @Override
        public void deselect(AdapterSection item) {
            item.setExpanded(false);
            updateVisibility();
            folderAdapter.notifyDataSetChanged();
        }

        // only the first expanded section gets highlighted and shows its header
        private void updateVisibility() {
            // For example, with sections A, B and C where B and C are expanded, B is highlighted
            // and shows its header, while A and C are not highlighted and hide theirs.
            boolean firstItem = true;
            for (AdapterSection item : items) {
                if (item.isExpanded() && firstItem) {
                    item.setHighlighted(true);
                    item.setHeaderVisibility(View.VISIBLE);
                    firstItem = false;
                } else {
                    item.setHighlighted(false);
                    item.setHeaderVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Same restart as restartApp, but returns true when it happened and false when the fragment is
     * not added.
     */
    @Override
    public boolean restartAppIfAdded() {
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), ClearTaskActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * On a cache hit, returns a blurred copy of the background picture whose visible area is
     * limited to the accounts container height and the drawer's top inset. On a miss, it starts
     * loading the picture with an ImageLoadCallback bound to the container. Both a miss and an
     * application without an image cache fall through to the plain background colour.
     */
    public static Drawable createBackgroundDrawable(View container) {
        ImageCache imageCache = ((MailApplication) container.getContext().getApplicationContext()).getImageCache();
        if (imageCache != null) {
            BitmapDrawable bg = imageCache.get(R.drawable.picture_background);
            if (bg != null) {
                BlurredDrawable result = BlurredDrawable.create(container.getContext(), bg.getBitmap());
                result.setVisibleArea(container.getResources().getDimensionPixelSize(R.dimen.accounts_container_height),
                    ExpandedDrawerLayout.getTopInset(container.getContext()));
                return result;
            } else {
                imageCache.load(R.drawable.picture_background, new ImageLoadCallback(container));
            }
        }
        return new ColorDrawable(ContextCompat.getColor(container.getContext(), R.color.main_background_color));
    }
}
