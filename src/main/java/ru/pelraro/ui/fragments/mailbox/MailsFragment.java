/*
 * Shows the main screen's list for the current folder and rebuilds it in showCurrentFolder on
 * every folder change. That method picks a mixed, threaded or plain controller, sets the plate as
 * the list's header and sets the title; it also runs FolderNameEvent when the folder has no name
 * yet. Load callbacks toggle the empty view and ask for the unread count, which feeds the bottom
 * bar and the hidden view's actions. The EditModeController shared with the controller drives the
 * menu and the hidden view. Menu and toolbar actions become MassOperationEvent runs, which call
 * the data manager and then end edit mode.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.CalculateCounterEvent;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.ItemsEventSource;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.logic.folders.CommonMailItemsController;
import ru.pelraro.logic.folders.ItemsLoadCallback;
import ru.pelraro.logic.folders.MailMessageItemsController;
import ru.pelraro.logic.folders.ThreadItemsController;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.HiddenViewDelegate;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.NavDrawerResolver;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SearchContainerProvider;
import ru.pelraro.ui.SnackbarUpdaterProvider;
import ru.pelraro.ui.TwoPanelActivity;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.ResultDialogFragment;
import ru.pelraro.ui.fragments.ReplacingHiddenViewListener;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.PlateAdapter;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.toolbar.bottom.BottomToolbarCallbacks;
import ru.pelraro.ui.fragments.view.toolbar.bottom.BottomToolbarFactory;
import ru.pelraro.ui.fragments.view.toolbar.bottom.HiddenViewsIdProvider;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.FolderToolbarActionsBuilder;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolbarController;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarActionsBuilder;
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter;
import ru.pelraro.ui.fragments.view.toolbar.style.LeelooToolbarStyle;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarStyle;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarStyleFactory;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.ui.presentation.PlatesPresenter;
import ru.pelraro.utils.Locator;

/**
 * The letters of the main screen's current folder. Under it the bottom view of the screen shows:
 * the bottom bar with the unread count, or, in a meta-thread folder and in edit mode, the
 * mass-operations toolbar of the folder.
 */
public class MailsFragment extends MailsAbstractFragment implements OnMailItemSelectedListener, ItemsLoadCallback<ContentResult<MailMessage>>,
        MassOperationsToolBar.ToolBarListener, MassOperationsToolbarController.MuteStateProvider, CalculateCounterEvent.Owner,
        ReplacingHiddenViewListener, EditModeController.Listener, Plate.PlateListener {

    /**
     * Handed to every controller built, with this fragment as its listener, so mode changes from
     * the list or the toolbar all reach onEditModeChanged.
     */
    private final EditModeController editModeController = new EditModeController();
    /**
     * Released and replaced on every folder change; null until showCurrentFolder first runs.
     */
    private BaseMailItemsController<?, ?, Long> controller;
    /**
     * The folder on screen. If the database has no such folder, this is a bare MailBoxFolder
     * carrying only the id and no name.
     */
    private MailBoxFolder folder;
    private BottomToolbarCallbacks bottomToolbar;
    private HiddenViewDelegate.HideCallbacks hiddenView;
    /**
     * Set by onReplacingVariant. While true, any folder gets the mixed list when threads are on,
     * and the mass-operations toolbar is configured.
     */
    private boolean metaThreadMode;
    /**
     * The last count from onCounterCalculated; whether it is above zero changes the hidden view's
     * actions.
     */
    private long unreadCount;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mails_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editModeController.addListener(this);
        setHasOptionsMenu(true);
        // The host activity must be an AppCompatActivity and a TwoPanelActivity. It must also
        // implement AccountSelectionListener, NavDrawerResolver, ToolbarHost,
        // SearchContainerProvider, MailboxActionListener, OnMailItemSelectedListener and
        // SnackbarUpdaterProvider, or the casts in this class throw ClassCastException.
        Activity activity = getActivity();
        bottomToolbar = new BottomToolbarFactory(activity).createView(getStateStorage(), getPendingStore(),
                (AccountSelectionListener) activity, getMailState());
        bottomToolbar.attach(activity.findViewById(android.R.id.content), activity, (NavDrawerResolver) activity);
        // Runs before any folder is set, so updateHiddenView returns at once here; the view is
        // configured by later calls such as onCounterCalculated.
        replaceHiddenViews(HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX);
        showSearchField();
        // Runs last and after onCreateView, because showCurrentFolder needs getView and the chosen
        // hidden view.
        showCurrentFolder();
    }

    /** The Leeloo design's toolbar has no search item: its search field, in the screen's search container, opens the search. */
    private void showSearchField() {
        ToolbarStyle style = ((ToolbarHost) getActivity()).getToolbarPresenter().getStyle();
        if (style instanceof LeelooToolbarStyle) {
            ViewGroup container = ((SearchContainerProvider) getActivity()).getSearchContainer();
            View field = LayoutInflater.from(getContext()).inflate(style.getLayout(), container, false);
            field.setOnClickListener(v -> onSearchClick());
            container.addView(field);
        }
    }

    @Override
    public void onDestroyView() {
        // Either may be null if the view goes before onActivityCreated has run.
        if (controller != null) {
            controller.release();
        }
        if (bottomToolbar != null) {
            bottomToolbar.clear();
        }
        super.onDestroyView();
    }

    private CommonDataManager getDataManager() {
        return CommonDataManager.from(getContext());
    }

    private void showCurrentFolder() {
        if (controller != null) {
            controller.release();
        }
        // A folder change always ends edit mode.
        editModeController.setEditMode(false);
        long folderId = getDataManager().getCurrentFolderId();
        // Reading a folder missing from the database gives null, and the bare folder built below
        // stands in so later code never meets a null folder.
        folder = getDataManager().getFolder(new AccessHolder(this, null), folderId);
        if (folder == null) {
            folder = new MailBoxFolder();
            folder.setId(folderId);
        }
        Activity activity = getActivity();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        // the inbox of an account that shows threads is the mixed list, with its meta threads, and so are the folders it opens
        if ((MailBoxFolder.isIncoming(folderId) || metaThreadMode) && BaseSettingsActivity.isThreadsEnabled(getContext())) {
            // The mixed list's counter changes are ignored; its loads only toggle the empty view
            // and ask for a recount.
            controller = new CommonMailItemsController(getActivity(), layout, new ItemsLoadCallback<List<ContentItem<?>>>() {
                @Override
                public void onItemsLoaded(List<ContentItem<?>> items) {
                    onListLoaded(items.isEmpty());
                }

                @Override
                public void onCounterChanged(long count) {
                }
            }, this, this, editModeController, folder, (MailboxActionListener) activity, activity);
        } else if (BaseSettingsActivity.isThreadsEnabled(getContext())) {
            // Any other folder with threads on lists threads. With threads off, the plain message
            // list is always used, in meta-thread mode or not.
            controller = new ThreadItemsController(this, layout, this, threadsLoadCallback, editModeController, folder, (MailboxActionListener) activity);
        } else {
            controller = new MailMessageItemsController(getActivity(), this, layout,
                    this, this, editModeController, folder, (MailboxActionListener) activity, activity);
        }
        controller.start();
        // The plate is built again for each new controller, since it is set as the header of that
        // controller's recycler adapter.
        showPlate();
        updateActionBar();
        // a folder not yet brought from the server gets its name once the folders come (and the account's archive with them)
        if (folder.getName() == null) {
            getStateHost().runEvent(new FolderNameEvent(this));
        }
    }

    /** The folders came from the server: the title shows the current folder's name, the menu the archive. */
    void onFoldersRefreshed() {
        // If the folder is still unknown, the title and the menu stay as they were.
        MailBoxFolder refreshed = getDataManager().getFolder(new AccessHolder(this, null), folder.getId());
        if (refreshed != null) {
            folder = refreshed;
            updateActionBar();
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /** The plate over the folder's letters, if one is to show. */
    private void showPlate() {
        // The presenter and its adapter point at each other: the presenter shows into the adapter,
        // and the adapter becomes the header of the list's adapter.
        PlatesPresenter plates = new PlatesPresenter(getActivity(), this, Plate.Location.MESSAGE_LIST_HEADER);
        PlateAdapter adapter = new PlateAdapter(plates);
        plates.setView(adapter);
        controller.getRecyclerAdapter().setHeader(adapter);
        plates.show();
    }

    @Override
    public void onPlateAction(Plate plate, PlatePendingAction pendingAction) {
        pendingAction.execute(getActivity(), plate);
    }

    @Override
    public ItemsEventSource getEventSource() {
        // Needs a controller, so it only works after showCurrentFolder has run.
        return controller.getItemsEventSource();
    }

    @Override
    public void onFolderChanged() {
        showCurrentFolder();
    }

    @Override
    public void onItemsLoaded(ContentResult<MailMessage> items) {
        onListLoaded(items.getItems().isEmpty());
    }

    /**
     * getView is null once the view is gone; then only the count is asked for. The
     * CalculateCounterEvent gets this fragment as owner, and its result comes back through
     * onCounterCalculated.
     */
    private void onListLoaded(boolean empty) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.empty_list).setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        Locator.from(getContext()).locate(EventFactory.class).createCalculateCounterEvent(this);
    }

    /** What the folder's list of threads loaded, told as the letters' list tells it. */
    private final ItemsLoadCallback<ContentResult<MailThreadRepresentation>> threadsLoadCallback =
            new ItemsLoadCallback<ContentResult<MailThreadRepresentation>>() {
                @Override
                public void onItemsLoaded(ContentResult<MailThreadRepresentation> items) {
                    MailsFragment.this.onListLoaded(items.getItems().isEmpty());
                }

                @Override
                public void onCounterChanged(long count) {
                    MailsFragment.this.onCounterChanged(count);
                }
            };

    @Override
    public void onCounterChanged(long count) {
    }

    @Override
    public void onCounterCalculated(long count) {
        // Stored before updateHiddenView, because createActionsBuilder reads it when the toolbar
        // is configured; the bottom bar takes the count through setItemId.
        unreadCount = count;
        bottomToolbar.setItemId(count);
        updateHiddenView();
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    @Override
    public void onSelectionChanged(int previousSelected, int currentSelect, @NonNull SelectionChangedReason reason, boolean itemExpanded) {
        // Every selection change, click or not, is passed on to the activity after the handling
        // below.
        Object item = controller.getAdapter().getItemAt(currentSelect);
        // Opens the same activity class with the meta thread's folder id in
        // "extra_meta_thread_folder". FLAG_ACTIVITY_SINGLE_TOP lets an instance already on top
        // receive the intent in onNewIntent instead of starting a new copy.
        if (reason == SelectionChangedReason.CLICK && item instanceof MetaThread) {
            // the meta thread's folder opens on this screen, in meta-thread mode
            startActivity(new Intent(getString(R.string.action_open_meta_thread_folder)).setClass(getContext(), getActivity().getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("extra_meta_thread_folder", ((MetaThread) item).getFolderId()));
        } else if (reason == SelectionChangedReason.CLICK && item != null) {
            // Only a click on an existing item opens anything; other reasons, or an empty
            // position, open nothing.
            HeaderInfo headerInfo = getHeaderInfo(controller, currentSelect);
            // a thread of several letters opens in the thread screen, a single letter in the mail view
            if (item instanceof MailThreadRepresentation && headerInfo.hasMultipleMessages()) {
                startActivity(new Intent(getString(R.string.action_view_thread)).setPackage(getContext().getPackageName())
                        .putExtra("thread_representation", (Parcelable) item));
            } else {
                ((TwoPanelActivity) getActivity()).openMail(headerInfo);
            }
        }
        ((OnMailItemSelectedListener) getActivity()).onSelectionChanged(previousSelected, currentSelect, reason, itemExpanded);
    }

    /**
     * The type parameter ties the adapter's item type to the controller's getHeaderInfo, which the
     * wildcard-typed controller field could not call directly.
     */
    private static <T extends ContentItem<?>> HeaderInfo getHeaderInfo(BaseMailItemsController<T, ?, ?> controller, int position) {
        return controller.getHeaderInfo(controller.getAdapter().getItemAt(position));
    }

    @Override
    public void onItemsSelected(boolean hasSelected) {
        ((OnMailItemSelectedListener) getActivity()).onItemsSelected(hasSelected);
    }

    @SuppressWarnings("unchecked")
    public BaseMailMessagesAdapter<MailMessage, ?> getMailsAdapter() {
        // Null before the first folder is shown.
        return controller == null ? null : (BaseMailMessagesAdapter) controller.getAdapter();
    }

    public boolean isInEditMode() {
        return editModeController.isInEditMode();
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        // Leaving edit mode drops the selection, so the next edit mode starts with none. The menu
        // is then rebuilt for the new mode.
        if (!editMode && controller != null) {
            controller.getSelection().clear();
        }
        updateHiddenView();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * The toolbar's actions: the presenter's out of edit mode, the edit-mode menu of the style in it;
     * the actions that need a selection wait for one, and archive needs the account's archive folder.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        BaseToolbarPresenter presenter = ((ToolbarHost) getActivity()).getToolbarPresenter();
        if (!isInEditMode()) {
            presenter.inflateMenu(menu, inflater);
            return;
        }
        // A threads list mode inflates the style's select menu, and any other mode its main menu.
        // Both are expected to contain every item looked up below.
        inflater.inflate(ListMode.threads().equals(controller.getListMode()) ? presenter.getStyle().getSelectMenu()
                : presenter.getStyle().getMainMenu(), menu);
        // For example, in edit mode with nothing selected, mark unread, move, spam and archive are
        // turned off; the other items stay as the menu defines them.
        boolean selected = !controller.getSelection().isEmpty();
        for (int id : new int[]{R.id.toolbar_action_mark_unread, R.id.toolbar_action_move, R.id.toolbar_action_mark_spam, R.id.toolbar_action_archive}) {
            menu.findItem(id).setEnabled(selected);
        }
        // Archive shows only when the account's archive folder is in the database.
        // FolderNameEvent's refresh can bring that folder in and rebuild the menu.
        menu.findItem(R.id.toolbar_action_archive).setVisible(
                getDataManager().getFolder(new AccessHolder(this, null), MailBoxFolder.FOLDER_ID_ARCHIVE) != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; anything else goes to the base class.
        int id = item.getItemId();
        if (id == R.id.toolbar_action_search) {
            onSearchClick();
        } else if (id == R.id.toolbar_action_mark_read) {
            onMarkAllReadClick();
        } else if (id == R.id.toolbar_action_mark_unread) {
            runEvent(new MassOperationEvent(this, MassOperationEvent.Operation.MARK_UNREAD, folder.getId(), getSelectedIds()));
        } else if (id == R.id.toolbar_action_move) {
            onMoveClick();
        } else if (id == R.id.toolbar_action_mark_spam) {
            onSpamClick();
        } else if (id == R.id.toolbar_action_archive) {
            onArchiveClick();
        } else if (id == R.id.toolbar_action_delete) {
            onDeleteClick();
        } else if (id == R.id.toolbar_action_select_all) {
            onSelectAllClick();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The letters selected in edit mode; none out of it. */
    private List<MailMessage> getSelected() {
        // Only MailMessage items count, so a selected thread or meta thread adds nothing. An empty
        // result makes MARK_READ and DELETE act on the whole folder; see MassOperationEvent.
        List<MailMessage> selected = new ArrayList<>();
        if (isInEditMode()) {
            for (int position : controller.getSelection().getPositions()) {
                Object item = controller.getAdapter().getItemAt(position);
                if (item instanceof MailMessage) {
                    selected.add((MailMessage) item);
                }
            }
        }
        return selected;
    }

    private String[] getSelectedIds() {
        List<MailMessage> selected = getSelected();
        String[] ids = new String[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i).getId();
        }
        return ids;
    }

    /** The mass-operations toolbar and the bottom bar take each other's place, as the variant says. */
    public void replaceHiddenViews(HiddenViewsIdProvider.ReplacingHiddenViewVariant variant) {
        // -1 means the variant has no view, and nothing changes.
        int id = new HiddenViewsIdProvider(getContext()).getToolbarId(this, this, variant);
        if (id != -1) {
            HiddenViewDelegate.HideCallbacks view = (HiddenViewDelegate.HideCallbacks) getActivity().findViewById(id);
            // The view being given up gets the toolbar manager back as its action callback before
            // the new view is wired to this fragment.
            if (hiddenView != null && hiddenView != view) {
                hiddenView.setActionCallback(getToolbarManager());
            }
            hiddenView = view;
            hiddenView.setToolBarListener(this);
            hiddenView.setMuteStateProvider(this);
            updateHiddenView();
        }
    }

    @Override
    public void onReplacingVariant(HiddenViewsIdProvider.ReplacingHiddenViewVariant variant) {
        // Only FROM_INBOX_TO_META_THREAD turns the mode on; every other variant turns it off. The
        // next showCurrentFolder and updateHiddenView read it.
        metaThreadMode = variant == HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_INBOX_TO_META_THREAD;
    }

    private ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager getToolbarManager() {
        return ((TwoPanelActivity) getActivity()).getToolbarManager();
    }

    /** The mass-operations toolbar shows in a meta-thread folder and in edit mode; the bottom bar always. */
    private void updateHiddenView() {
        // There is nothing to configure until both the view and a folder exist.
        if (hiddenView == null || folder == null) {
            return;
        }
        // For example, a MassOperationsToolBar in a plain folder out of edit mode only gets the
        // toolbar manager as its callback. Entering edit mode configures it with this folder's
        // actions. A view that is not a MassOperationsToolBar is configured on every call.
        if (metaThreadMode || isInEditMode() || !(hiddenView instanceof MassOperationsToolBar)) {
            hiddenView.configureToolbar(getToolbarManager(), true, true, false, createActionsBuilder());
        } else {
            hiddenView.setActionCallback(getToolbarManager());
        }
    }

    private ToolbarActionsBuilder createActionsBuilder() {
        // The configuration is told whether any letter is unread. setUnread follows edit mode, and
        // setAlternate is on when there is no controller or the list is empty. For example, an
        // empty folder with no unread letters gives alternate on and unread-count false.
        return FolderToolbarActionsBuilder.of(folder)
                .applyConfiguration(ConfigurationRepository.from(getContext()).getConfiguration(), unreadCount > 0)
                .setUnread(isInEditMode())
                .setAlternate(controller == null || controller.getAdapter().getItemCount() == 0);
    }

    public void selectHeader(ru.pelraro.logic.header.HeaderInfo headerInfo) {
        controller.getRecyclerView().scrollToPosition(0);
    }

    public boolean showSnackbar(SearchFilter snackbar) {
        ((SnackbarUpdaterProvider) getActivity()).getSnackbarUpdater().show(snackbar);
        return true;
    }

    /** A letter's text is being selected: the list leaves its edit mode. */
    public void onMailActionModeStarted() {
        editModeController.setEditMode(false);
    }

    @Override
    public void onDrawerOpened() {
        editModeController.setEditMode(false);
    }

    @Override
    public boolean handleBackPressed() {
        // In edit mode a back press only leaves edit mode; otherwise false lets the activity
        // handle the press.
        if (isInEditMode()) {
            editModeController.setEditMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void updateActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && folder != null) {
            // a folder not yet brought from the server has no name: the inbox is named all the same
            actionBar.setTitle(folder.getName() != null ? folder.getName()
                    : folder.getId() == MailBoxFolder.FOLDER_ID_INBOX ? getString(R.string.folder_inbox) : "");
        }
        // The navigation icon is set even when there is no action bar or folder, from a style made
        // anew on each call.
        ToolbarStyle style = new ToolbarStyleFactory(getContext()).createStyle();
        ((TwoPanelActivity) getActivity()).setNavigationIcon(ContextCompat.getDrawable(getContext(), style.getMenuIcon()));
    }

    @Override
    public void onEditClick() {
        editModeController.setEditMode(true);
    }

    @Override
    public void onCancelClick() {
        editModeController.setEditMode(false);
    }

    @Override
    public void onSelectAllClick() {
        // Edit mode is turned on before selecting, because getSelected reads the selection only
        // while in edit mode.
        editModeController.setEditMode(true);
        controller.getSelection().selectAll(controller.getAdapter().getItemCount());
    }

    /** The selected letters, or with none selected the folder's. */
    @Override
    public void onMarkAllReadClick() {
        runEvent(new MassOperationEvent(this, MassOperationEvent.Operation.MARK_READ, folder.getId(), getSelectedIds()));
    }

    /** The selected letters, or with none selected the folder's. */
    @Override
    public void onDeleteClick() {
        runEvent(new MassOperationEvent(this, MassOperationEvent.Operation.DELETE, folder.getId(), getSelectedIds()));
    }

    private void runEvent(MassOperationEvent event) {
        // Runs through the screen's state host, the same way FolderNameEvent is run.
        getStateHost().runEvent(event);
    }

    /** The operations are done; the list reads the folder again and leaves its edit mode. */
    void onMassOperationDone() {
        editModeController.setEditMode(false);
    }

    @Override
    public void onMuteClick(boolean mute) {
    }

    @Override
    public void onNavigationClick() {
        ((TwoPanelActivity) getActivity()).onToolbarHomeClicked();
    }

    /** Searches the current folder's letters. */
    @Override
    public void onSearchClick() {
        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("exta_use_arrow_as_nav_icon", true));
    }

    /** Asks the folder to move the selected letters to; they move in onFragmentResult. */
    @Override
    public void onMoveClick() {
        // The dialog gets the login and the current folder's id, and its result comes back to
        // onFragmentResult under MOVE_TO_FOLDER. commitAllowingStateLoss lets it show even after
        // the state has been saved, at the cost of the dialog not being restored.
        ResultDialogFragment dialog = FoldersDialog.newInstance(getDataManager().getLogin(), R.string.action_move_to_folder, folder.getId());
        dialog.setResultTarget(this, RequestCode.MOVE_TO_FOLDER);
        getFragmentManager().beginTransaction().add(dialog, "move_to_folder").commitAllowingStateLoss();
    }

    @Override
    public void onFragmentResult(RequestCode from, int resultCode, Intent data) {
        super.onFragmentResult(from, resultCode, data);
        // Only an OK result moves anything. With no "folder_id" extra, the target falls back to
        // the current folder. The ids are read at this point, so the move takes the selection only
        // if edit mode is still on.
        if (from == RequestCode.MOVE_TO_FOLDER && resultCode == Activity.RESULT_OK) {
            runEvent(new MassOperationEvent(this, MassOperationEvent.Operation.MOVE, data.getLongExtra("folder_id", folder.getId()), getSelectedIds()));
        }
    }

    @Override
    public void onArchiveClick() {
        // With nothing selected the ids are empty and the MOVE changes nothing, though the list
        // still leaves edit mode.
        runEvent(new MassOperationEvent(this, MassOperationEvent.Operation.MOVE, MailBoxFolder.FOLDER_ID_ARCHIVE, getSelectedIds()));
    }

    /** Marks the selected letters as spam once their senders are checked against the address book, as the letter's screen does. */
    @Override
    public void onSpamClick() {
        // True if any selected letter is a newsletter.
        boolean newsletters = false;
        for (MailMessage message : getSelected()) {
            newsletters |= message.isNewsletter();
        }
        EditorFactory editor = EditorFactory.forMessages(folder.getId(), newsletters, getSelectedIds());
        CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstance(editor, null, null);
        dialog.setTarget(this, RequestCode.MARK_SPAM);
        getFragmentManager().beginTransaction().add(dialog, "check_sender").commitAllowingStateLoss();
        // Edit mode ends only after the ids are taken: leaving it clears the selection, and
        // getSelected reads nothing outside edit mode.
        editModeController.setEditMode(false);
    }

    @Override
    public void onOverflowClick() {
    }

    /** No push filters are kept by the app, so a folder's notifications cannot be muted from the list. */
    @Override
    public PushFilter getPushFilter() {
        return null;
    }

    @Override
    public void onNoFilter() {
    }

    /** Asks the user for permissions a screen needs. */
    public static class PermissionRequester {
        private final Activity activity;

        public PermissionRequester(Activity activity) {
            this.activity = activity;
        }

        public void request(Permission permission, int requestCode) {
            // Asks for one permission; the answer reaches the activity's
            // onRequestPermissionsResult with the same requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{permission.getName()}, requestCode);
        }
    }

    /** Brings the account's folders from the server, for the name of the folder shown. */
    private static class FolderNameEvent extends FragmentAccessEvent<MailsFragment, DataManager.Callback> {

        private static final long serialVersionUID = -6409528271866517317L;

        FolderNameEvent(MailsFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().refreshFolders(holder, this);
        }

        @NonNull
        @Override
        protected DataManager.Callback getCallHandler(@NonNull final MailsFragment owner) {
            // Both outcomes complete the event, but only success updates the fragment, so after an
            // error the title stays as it was.
            return new DataManager.Callback() {
                @Override
                public void onSuccess() {
                    owner.onFoldersRefreshed();
                    onEventComplete();
                }

                @Override
                public void onError() {
                    onEventComplete();
                }
            };
        }
    }

    /**
     * Marks read, or deletes, the letters of the ids, or with none all the letters of the folder;
     * marks the letters unread or moves them to the folder.
     */
    private static class MassOperationEvent extends FragmentAccessEvent<MailsFragment, MailsFragment> {

        private static final long serialVersionUID = 2113357005302858171L;

        enum Operation {
            MARK_READ, DELETE, MARK_UNREAD, MOVE
        }

        private final Operation operation;
        /**
         * For MOVE this is the destination folder; for the other operations it is the folder on
         * screen.
         */
        private final long folderId;
        private final String[] ids;

        MassOperationEvent(MailsFragment owner, Operation operation, long folderId, String[] ids) {
            super(owner);
            this.operation = operation;
            this.folderId = folderId;
            this.ids = ids;
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            // For example, DELETE with one id moves that letter to trash, and MARK_UNREAD with ids
            // calls markMessagesRead with false. With no ids, MARK_READ marks the whole folder
            // read and DELETE deletes its letters, while MARK_UNREAD and MOVE change nothing.
            if (ids.length == 0) {
                if (operation == Operation.MARK_READ) {
                    dataManager.markFolderRead(holder, folderId);
                } else if (operation == Operation.DELETE) {
                    dataManager.deleteFolderMessages(holder, folderId);
                }
            } else if (operation == Operation.MOVE || operation == Operation.DELETE) {
                dataManager.moveMessages(holder, ids, operation == Operation.DELETE ? MailBoxFolder.FOLDER_ID_TRASH : folderId);
            } else {
                dataManager.markMessagesRead(holder, ids, operation == Operation.MARK_READ);
            }
            // The owner leaves edit mode as soon as the data manager calls return, and only then
            // is the event completed.
            getOwnerOrThrow().onMassOperationDone();
            onEventComplete();
        }

        @NonNull
        @Override
        protected MailsFragment getCallHandler(@NonNull MailsFragment owner) {
            // The fragment itself serves as the handler.
            return owner;
        }
    }
}
