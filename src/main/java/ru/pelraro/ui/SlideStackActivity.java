/*
 * Hosts the main mail list screen, with a folders drawer, an account drawer, a toolbar that can
 * switch to an action-mode bar, an optional mail-view panel and a reply menu. Intents, drawer
 * clicks, account changes and back or home presses all end in setCurrentFolder or the inbox id,
 * which updates the data manager and then the toolbar. The private ActionBarConfiguration enum
 * holds the current mode, standard or meta-threads, and decides how back, home and the navigation
 * icon behave. On create and on each resume, background checks run as access events, such as the
 * privacy agreement and outdated outgoing mails, and screen-view analytics are sent. An optional
 * in-app update listener offers a reinstall snackbar.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;
import com.nobu_games.android.view.web.MailWebView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.StatisticNameProvider;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.arbiter.ResultObserver;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.server.SecurityInfoCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.appupdates.AppUpdateFlowType;
import ru.pelraro.logic.appupdates.AppUpdateListener;
import ru.pelraro.logic.appupdates.BaseAppUpdateManager;
import ru.pelraro.logic.bonus.BonusStorage;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.OpenBrowserCallHandler;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SetAccountEvent;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.promo.PromoSettings;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.bottomdrawer.model.BottomDrawerItem;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.OutdatedMailDialog;
import ru.pelraro.ui.dialogs.PrivacyAgreementChangedDialog;
import ru.pelraro.ui.dialogs.RateAppDialog;
import ru.pelraro.ui.drawer.CombinedDrawerController;
import ru.pelraro.ui.drawer.DrawerControllerFactory;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.mailbox.AbstractReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.AccountsDrawerFragment;
import ru.pelraro.ui.fragments.mailbox.FoldersDrawerFragment;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.mailbox.ReplyMessageMenuFragment;
import ru.pelraro.ui.fragments.mailbox.SearchFilter;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.tutorial.controller.TutorialController;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;
import ru.pelraro.ui.fragments.view.toolbar.bottom.HiddenViewsIdProvider;
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarPresenterFactory;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarStyle;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarStyleFactory;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;
import ru.pelraro.uikit.toolbar.ToolbarManagerFactory;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager.ToolbarCallback;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager.ToolbarDelegate;
import ru.pelraro.util.PrivacyAgreementChecker;
import ru.pelraro.util.analytics.AnalyticsUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Most of the activity's state lives in the fields declared at the end of the class. The presenter
 * field must be built in onCreate before any drawer call, and the toolbar fields are set in
 * initToolbar. The actionBarConfiguration field starts as STANDARD and is saved and restored
 * across recreation.
 */
@LogConfig(logLevel = Level.D, logTag = "SlideStackActivity")
public class SlideStackActivity extends TwoPanelActivity implements MailWebView.ActionModeListener, OnMailItemSelectedListener,
        DataManager.PermissionRequestListener, DataManager.LogoutListener, DataManager.AccountChangeListener, AccountSelectionListener,
        ConfigSnapshot, AccountsDrawerHost, BannersAdapter.BannerCallbacks, AbstractReplyMenuFragment.ReplyMenuHost,
        MailboxActionListener, ToolbarHost, FoldersDrawerHost, TutorialResolver,
        ActivityReceiver, NavDrawerResolver, ToolbarTagHost, SearchContainerProvider, SnackbarUpdaterProvider,
        SnackbarHostActivity {
    /**
     * Static so that the static nested access events, such as PrivacyAgreementEvent, can log
     * through it as well.
     */
    private static final Log log = Log.getLog(SlideStackActivity.class);
    /**
     * Stays null unless in-app updates are enabled in the configuration, and it is cleared again
     * in onDestroy.
     */
    @Nullable
    private AppUpdateListener appUpdateListener;
    /**
     * Located in onCreate whatever the update setting is, because onResume, onPause and onDestroy
     * call it without a null check.
     */
    private BaseAppUpdateManager appUpdateManager;


    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate is built before super.onCreate, so it already exists while the base class
        // sets itself up; init runs only after that setup is done.
        tutorialDelegate = createTutorialDelegate();
        super.onCreate(savedInstanceState);
        tutorialDelegate.init();
        // The drawer controller picks the layout, so setContentView must follow it, and every
        // findViewById below depends on that layout being set.
        presenter = new DrawerControllerFactory(getApplicationContext()).createDrawerController(this);
        setContentView(presenter.getLayoutRes());
        // On a fresh start the field keeps its STANDARD default; after recreation it takes back
        // the mode written by onSaveInstanceState.
        restoreActionBarConfiguration(savedInstanceState);
        appUpdateManager = Locator.from(getApplicationContext()).locate(BaseAppUpdateManager.class);
        // When the flag is off, no listener is attached and appUpdateListener stays null, but the
        // manager still gets resume, pause and a null listener in onDestroy.
        if (ConfigurationRepository.from(getApplicationContext()).getConfiguration().getInAppUpdateConfig().isEnabled()) {
            initAppUpdateListener();
            appUpdateManager.setListener(appUpdateListener);
        }
        // initToolbar must run before initSearchContainer, because the search container reads
        // toolbarConfig, which initToolbar sets.
        initToolbar();
        initViewController();
        initSearchContainer();
        ViewGroup coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator_layout);
        // Snackbars are shown inside the coordinator layout, so the layout set above must contain
        // that id.
        snackbarUpdater = new SnackbarUpdater(coordinatorLayout, getLayoutInflater(), getAppContext());
        headerManager = Locator.from(getAppContext()).locate(PromoSettings.class);
        offlineBonusManager = BonusStorage.Companion.getInstance(getAppContext());
        // The analytics command holds the activity only weakly and runs on the executor that the
        // arbiter context provides.
        new ActivityAnalyticsCommand(this).execute(Locator.locate(this, ArbiterContext.class));
        // The security info request needs a mailbox; with no current mailbox context it is simply
        // not sent.
        MailboxContext mailbox = getDataManager().getMailboxContext();
        if (mailbox != null) {
            new SecurityInfoCommand(getApplicationContext(), mailbox).execute(Locator.locate(this, ArbiterContext.class));
        }
        // each launch is counted by the rate prompt, which shows itself when its rule says so
        if (savedInstanceState == null) {
            RateAppDialog.newInstance(false).show(getFragmentManager(), "rate_app");
        }
        // Runs the account-change check through the access-event mechanism with the data listener
        // as owner; onNewIntent repeats it for each new intent.
        runAccessEvent(new ChangeAccountAccessEvent(getDataListener()));
        // LinkedHashMap keeps the parameters in insertion order: fromPush, Thread, then
        // Folder_name.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fromPush", String.valueOf(isLaunchFromPush()));
        ThreadFolderParam threadFolderParam = new ThreadFolderParam(getApplicationContext());
        // getStatisticName has to run before isProfileMissing, because it sets the flag as a side
        // effect. With no profile, Thread is sent as "" and profileMissing becomes true, so the
        // event is then skipped.
        params.put("Thread", String.valueOf(threadFolderParam.getStatisticName("")));
        boolean profileMissing = threadFolderParam.isProfileMissing();
        FoldersFragment.FolderStatisticName param = new FoldersFragment.FolderStatisticName();
        params.put("Folder_name", String.valueOf(param.getStatisticName(getCurrentFolderId())));
        // the event is skipped when any of the parameter providers reports it
        boolean skipEvent = profileMissing || param.isSkipped();
        // The view event goes out only when the activity is not AnalyticsAware and neither
        // parameter provider asked to skip it.
        if (!((Object) this instanceof AnalyticsAware) && !skipEvent) {
            AnalyticsTracker.from(this).trackEvent("MessageList_View", params);
        }
    }

    private void restoreActionBarConfiguration(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            actionBarConfiguration = ((ActionBarConfiguration) savedInstanceState.getSerializable(EXTRA_ACTION_BAR_CONFIGURATION));
        }
    }

    /**
     * Makes sure the mails list fragment exists in the layout that the drawer controller chose.
     */
    private void initViewController() {
        presenter.ensureMailsFragment();
    }

    private void addDrawerListener() {
        presenter.addDrawerListener(drawerListener);
    }

    private void removeDrawerListener() {
        presenter.removeDrawerListener(drawerListener);
    }

    /**
     * Connects the toolbar and its presenter both ways, and applies the style's end inset and
     * shadow visibility. Middle ellipsizing keeps the start and the end of a long folder title and
     * drops the middle.
     */
    private void initToolbar() {
        toolbar = (CustomRelayoutViewToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolbarStyleFactory toolbarStyleFactory = new ToolbarStyleFactory(getApplicationContext());
        toolbarConfig = toolbarStyleFactory.createStyle();
        toolbarController = new ToolbarPresenterFactory(getApplicationContext()).createPresenter(this, toolbarConfig, toolbar);
        toolbar.setToolbarPresenter(toolbarController);
        toolbar.applyContentInsetEnd(toolbarConfig.getContentInsetEnd());
        toolbar.getTitleView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
        findViewById(R.id.toolbar_shadow).setVisibility(toolbarConfig.getVisibility());
    }

    /**
     * The visibility passed here comes from the toolbar style created in initToolbar, so this
     * method must run after it.
     */
    private void initSearchContainer() {
        searchContainer = (ViewGroup) findViewById(R.id.search_container);
        searchContainer.setVisibility(toolbarConfig.getScrollFlags());
    }

    private ActivityTutorialDelegate createTutorialDelegate() {
        return new ActivityTutorialDelegate(this);
    }

    /**
     * The account-change and logout listeners added here are removed again in onPause, so they are
     * only active while the screen is resumed. getToolbarManager also creates the manager lazily
     * on the first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getToolbarManager().refresh();
        getDataManager().addListener((DataManager.AccountChangeListener) this);
        getDataManager().addListener((DataManager.LogoutListener) this);
        resetActionBarIfNotMeta();
        sendStartupEvents();
        updateFoldersDrawer();
        appUpdateManager.resume();
    }

    /**
     * Permissions that the data manager needs are requested under the external-storage request
     * code.
     */
    @Override
    public void onPermissionsRequired(List<Permission> permissions) {
        askPermissions(permissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Entering a regular folder leaves meta-thread mode. Inside a meta folder the mode and bottom
     * views are left as they were.
     */
    private void resetActionBarIfNotMeta() {
        if (!MailBoxFolder.isMetaFolder(getCurrentFolderId())) {
            // the bottom bar comes back in place of the meta-thread toolbar as well
            getMailsFragment().replaceHiddenViews(HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX);
            resetActionBarConfiguration();
        }
    }

    /**
     * Only the action bar mode is saved; the folder itself is kept by the data manager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_ACTION_BAR_CONFIGURATION, actionBarConfiguration);
    }

    /**
     * A header is shown only if the base class allows it, it belongs to the current account and
     * folder, and the list adapter exists.
     */
    @Override
    protected boolean canShowHeader(HeaderInfo headerInfo) {
        return super.canShowHeader(headerInfo) && isInCurrentFolder(headerInfo) && getMailsFragment().getMailsAdapter() != null;
    }

    @Override
    protected boolean canShowMailView() {
        // While the list is in edit mode, a letter is not opened in the mail-view panel.
        return super.canShowMailView() && !getMailsFragment().isInEditMode();
    }

    /**
     * Example: header account "a", current login "a". In a virtual folder the result is true
     * whatever the header's folder id is; in a real folder with id 5 the header must also have
     * folder id 5. If there is no profile, currentLogin is null and equals returns false.
     */
    public boolean isInCurrentFolder(HeaderInfo headerInfo) {
        final MailboxContext mailboxContext = getDataManager().getMailboxContext();
        final MailboxProfile currentProfile = mailboxContext.getProfile();
        final String currentLogin = currentProfile == null ? null : currentProfile.getLogin();
        final long folderId = getDataManager().getCurrentFolderId();
        return headerInfo.getAccountName() != null
                && headerInfo.getAccountName().equals(currentLogin)
                && (MailBoxFolder.isVirtual(folderId) || headerInfo.getFolderId() == folderId);
    }

    /**
     * Returns the boxed id; setCurrentFolder and the comparisons in the enum unbox it.
     */
    private Long getCurrentFolderId() {
        return getDataManager().getCurrentFolderId();
    }

    @Override
    @Nullable
    protected ViewGroup getMailViewContainer() {
        return (ViewGroup)findViewById(R.id.mail_view_fragment_container);
    }

    @Override
    @Nullable
    protected RelativeLayoutPosition getContainerLayout() {
        return (RelativeLayoutPosition)findViewById(R.id.container);
    }

    /**
     * Returns the cached fragment, which stays null until setupFragments has run.
     */
    @Override
    @Nullable
    protected MailsAbstractFragment getCurrentMailsFragment() {
        return mailsFragment;
    }

    @Override
    @Nullable
    protected AbstractReplyMenuFragment createReplyMenuFragment() {
        return new ReplyMessageMenuFragment();
    }

    @Override
    @Nullable
    protected ViewGroup getFloatingMenuContainer() {
        return (ViewGroup) findViewById(R.id.floating_menu_fragment_container);
    }

    /**
     * Social results such as a like or +1 go to the mails fragment first, when it is cached; the
     * base class then handles every result in any case.
     */
    @Override
    protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        if (isSocialRequest(requestCode) && mailsFragment != null) {
            mailsFragment.onRequestResult(requestCode, resultCode, data);
        }
        super.handleActivityResult(requestCode, resultCode, data);
    }

    private boolean isSocialRequest(RequestCode requestCode) {
        return requestCode == RequestCode.FACEBOOK_LIKE || requestCode == RequestCode.PLUS_ONE;
    }

    /**
     * Caches the mails fragment once, before the base class sets up its own fragments.
     */
    @Override
    public void setupFragments() {
        if(mailsFragment==null){
            mailsFragment = getMailsFragment();
        }
        super.setupFragments();
    }

    @Override
    public boolean isMetaThreadsMode() {
        return actionBarConfiguration == ActionBarConfiguration.META_THREADS;
    }

    /**
     * A result counts as an entity action only when it is RESULT_OK and its request code maps to
     * an EntityAction.
     */
    @Override
    protected boolean isEntityActionResult(RequestCode requestCode, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK &&
                EntityAction.from(requestCode) != null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        getDataManager().removeListener((DataManager.AccountChangeListener) this);
        getDataManager().removeListener((DataManager.LogoutListener) this);
        appUpdateManager.pause();
    }

    /**
     * The drawer listener added in onPostResume is removed here, before the base stop runs.
     */
    @Override
    protected void onStop() {
        unregisterDrawerListenerOnStop();
        super.onStop();
    }

    /**
     * setIntent comes before handleIntent so that later reads of getIntent, for example in
     * processIntent, see the new intent. The view event that follows has no Thread parameter and
     * is skipped only by the folder provider.
     */
    @Override
    @Analytics
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        runAccessEvent(new ChangeAccountAccessEvent(getDataListener()));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fromPush", String.valueOf(isLaunchFromPush()));
        FoldersFragment.FolderStatisticName param = new FoldersFragment.FolderStatisticName();
        params.put("Folder_name", String.valueOf(param.getStatisticName(getCurrentFolderId())));
        boolean skipEvent = param.isSkipped();
        if (!((Object) this instanceof AnalyticsAware) && !skipEvent) {
            AnalyticsTracker.from(this).trackEvent("MessageList_View", params);
        }
    }

    /**
     * For a meta-thread intent, the bottom views are swapped, the mode is set to META_THREADS
     * before the folder changes, and the toolbar is configured. The extra defaults to the inbox id
     * 0. The intent is then replaced with a plain one so the meta-thread request is not handled
     * again.
     */
    @Override
    protected void processIntent() throws AccessibilityException {
        if (isOpenMetaThreadIntent(getIntent())) {
            getMailsFragment().replaceHiddenViews(HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_INBOX_TO_META_THREAD);
            long metaThreadFolderId = getIntent().getLongExtra("extra_meta_thread_folder", MAIL_BOX_ID);
            actionBarConfiguration = ActionBarConfiguration.META_THREADS;
            setCurrentFolder(metaThreadFolderId);
            actionBarConfiguration.configureActionBar(this);
            setIntent(new Intent(this, SlideStackActivity.class));
        } else {
            super.processIntent();
        }
    }

    private boolean isOpenMetaThreadIntent(@NonNull Intent intent) {
        return getString(R.string.action_open_meta_thread_folder).equals(intent.getAction());
    }

    /**
     * Picking a folder in the drawer closes the drawer and always returns to the standard mode
     * before the folder switches.
     */
    @Override
    public void onFolderSelected(Long folderId) {
        presenter.dismissDrawer();
        resetActionBarConfiguration();
        setCurrentFolder(folderId);
    }

    /**
     * The data manager is updated first, so that onFolderChanged and the toolbar update read the
     * new folder.
     */
    private void setCurrentFolder(long folderId) {
        getDataManager().setCurrentFolderId(folderId);
        onFolderChanged();
    }

    @Override
    protected void onFolderChanged() {
        super.onFolderChanged();
        getToolbarManager().update(true, false);
    }

    /**
     * Looked up by tag every time, so it returns null until the fragment has been added.
     */
    MailsFragment getMailsFragment() {
        return (MailsFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer_mails");
    }

    @Nullable
    private FoldersFragment getFoldersFragment() {
        return (FoldersFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders");
    }

    /**
     * Unlike switchAccount, which is called from the account drawer host, this also refreshes the
     * folder and toolbar state right away.
     */
    @Override
    public void onAccountSelected(MailboxProfile selectedAccount) {
        runAccessEvent(new SwitchAccountEvent(this, selectedAccount));
        onFolderChanged();
    }

    @Override
    public void switchAccount(MailboxProfile selectedAccount) {
        runAccessEvent(new SwitchAccountEvent(this, selectedAccount));
    }

    /**
     * After the base class shows the message, the toolbar is redrawn to match whether a mail view
     * is open.
     */
    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        getToolbarManager().update(true, hasMailView());
    }

    @Override
    public void collapseReplyMenu() {
        AbstractReplyMenuFragment menuFragment = getReplyMenuFragment();
        if (menuFragment != null) {
            menuFragment.collapse();
        }
    }

    /**
     * Created lazily for the normal toolbar layout; onActionModeStarted and onActionModeFinished
     * replace it with a manager bound to the matching bar.
     */
    @Override
    public ToolbarManager getToolbarManager() {
        if (toolbarManager == null) {
            toolbarManager = createToolbarManager(false);
        }
        return toolbarManager;
    }

    /**
     * true binds the manager to the action-mode bar, false to the regular toolbar layout. The tab
     * flag comes from the settings activity's rules.
     */
    private ToolbarManager createToolbarManager(boolean actionModeState) {
        return ToolbarManagerFactory.create(
                findViewById(R.id.container),
                findViewById(actionModeState ? R.id.action_mode_bar : R.id.toolbar_layout),
                BaseSettingsActivity.hasTabs(this));
    }

    /**
     * One ToolbarStateListener is created lazily and then reused for every call.
     */
    @Override
    public ToolbarDelegate getToolbarCallback() {
        if (actionModeListener == null) {
            actionModeListener = new ToolbarStateListener();
        }
        return actionModeListener;
    }

    /**
     * The current mode decides the icon; META_THREADS ignores the drawable passed in.
     */
    @Override
    public void setNavigationIcon(@Nullable Drawable drawable) {
        actionBarConfiguration.setNavigationIcon(this, drawable);
    }

    /**
     * Example: with state true, the list becomes inactive, the mail view is notified, the reply
     * menu is reset, reply is hidden for a letter in the outbox, the toolbar is updated and the
     * tablet toolbar actions are hidden. With state false, the list becomes active again and the
     * actions come back, without a toolbar update here.
     */
    @Override
    public void setMailViewOpened(boolean state) {
        super.setMailViewOpened(state);
        setListActive(!state);
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null) {
            if(state){
                mailViewFragment.onMailViewOpened();
            }
        }
        AbstractReplyMenuFragment menu = getReplyMenuFragment();
        if (menu != null) {
            if (state) {
                menu.reset();
            }
            HeaderInfo headerInfo = getCurrentHeaderInfo();
            // With no current header, reply stays available; only a header whose folder is the
            // outbox turns it off.
            boolean isHeaderInOutbox = headerInfo != null && MailBoxFolder.isOutbox(headerInfo.getFolderId());
            menu.setReplyAvailable(!isHeaderInOutbox);
        }
        if (state) {
            getToolbarManager().update(true, hasMailView());
        }
        getTabletLandscapeToolbar().setActionsVisible(!state);
        getSupportActionBar().invalidateOptionsMenu();
    }

    /**
     * Same view as the toolbar field, cast here to the tablet landscape type.
     */
    public CustomTabletLandscapeToolbar getTabletLandscapeToolbar() {
        return (CustomTabletLandscapeToolbar) findViewById(R.id.toolbar);
    }

    private boolean hasMailView() {
        return getMailViewFragment() != null;
    }

    /**
     * Selection changes only rebuild the options menu so that its items match the new selection.
     */
    @Override
    public void onSelectionChanged(int previousSelected, int currentSelect, @NonNull OnMailItemSelectedListener.SelectionChangedReason reason, boolean itemExpanded) {
        getSupportActionBar().invalidateOptionsMenu();
    }

    @Override
    public void onItemsSelected(boolean hasSelected) {
        getSupportActionBar().invalidateOptionsMenu();
    }

    /**
     * The regular toolbar layout is made INVISIBLE, which keeps its space, and the toolbar manager
     * is rebuilt on the action-mode bar. The reply menu and the mail view then redraw for the new
     * state.
     */
    @Override
    public void onActionModeStarted() {
        final MailsFragment mailsFragment = getMailsFragment();
        mailsFragment.onMailActionModeStarted();
        findViewById(R.id.toolbar_layout).setVisibility(View.INVISIBLE);
        toolbarManager = createToolbarManager(true);
        final AbstractReplyMenuFragment menu = getReplyMenuFragment();
        if (menu != null) {
            menu.updateVisibility();
        }
        getMailViewFragment().invalidateToolbar();
    }

    /**
     * Reverses onActionModeStarted: the regular toolbar becomes visible again and the manager is
     * rebuilt on it.
     */
    @Override
    public void onActionModeFinished() {
        findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
        toolbarManager = createToolbarManager(false);
        final AbstractReplyMenuFragment menu = getReplyMenuFragment();
        if (menu != null) {
            menu.updateVisibility();
        }
        getMailViewFragment().invalidateToolbar();
    }

    /**
     * Snackbars and similar views anchor to the mail view while it is visible; otherwise they use
     * the list's view, or null if the list fragment is not there.
     */
    @Override
    public View getAnchorView() {
        if (isMailViewVisible()) {
            return getMailViewContainer();
        } else {
            MailsFragment fragment = getMailsFragment();
            return fragment == null ? null : fragment.getView();
        }
    }

    /**
     * The reply, reply-all and forward actions do nothing when no mail view fragment is open.
     */
    @Override
    public void reply() {
        if (getMailViewFragment() != null) {
            getMailViewFragment().onReply();
        }
    }

    @Override
    public void replyAll() {
        if (getMailViewFragment() != null) {
            getMailViewFragment().onReplyAll();
        }
    }

    @Override
    public void forward() {
        if (getMailViewFragment() != null) {
            getMailViewFragment().onForward();
        }
    }

    /**
     * Logging out sends the user back to the splash screen with the logged-out login, and this
     * screen is closed.
     */
    @Override
    public void onLogout(MailboxProfile logoutProfile) {
        SplashScreenActivity.start(this, logoutProfile.getLogin());
        finish();
    }

    /**
     * Checks the drawer state first, so opening an open drawer or closing a closed one does
     * nothing.
     */
    @Override
    public void openNavigationDrawer() {
        if (!presenter.isDrawerOpen()) {
            presenter.openDrawer();
        }
    }

    @Override
    public void closeNavigationDrawer() {
        if (presenter.isDrawerOpen()) {
            presenter.closeDrawer();
        }
    }

    /**
     * The tag lookup stops a second account drawer from being added. commitAllowingStateLoss lets
     * the add go through even after the state has been saved.
     */
    @Override
    public void showAccountDrawer() {
        if (getAccountDrawerFragment() == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(new AccountsDrawerFragment(), ACCOUNT_DRAWER_TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void closeAccountDrawer() {
        AccountsDrawerFragment drawerFragment = getAccountDrawerFragment();
        if (drawerFragment != null) {
            drawerFragment.close();
        }
    }

    private AccountsDrawerFragment getAccountDrawerFragment() {
        return (AccountsDrawerFragment) getSupportFragmentManager().findFragmentByTag(ACCOUNT_DRAWER_TAG);
    }

    private FoldersDrawerFragment getFoldersDrawerFragment() {
        return (FoldersDrawerFragment) getSupportFragmentManager().findFragmentByTag(FOLDER_DRAWER_TAG);
    }

    /**
     * Registers the drawer listener after each resume; onStop removes it again, so the pair stays
     * balanced.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        addDrawerListener();
    }

    public void unregisterDrawerListenerOnStop() {
        removeDrawerListener();
    }

    /**
     * A new account returns to the standard mode, closes the drawer and refreshes the promo state
     * in the folders drawer.
     */
    @Override
    public void onCurrentAccountChanged(@NonNull MailboxProfile accountProfile) {
        resetActionBarConfiguration();
        presenter.closeDrawer();
        updateFoldersDrawer();
    }

    @Override
    public void onAccountUpdated(@NonNull MailboxProfile accountProfile) {
        resetActionBarConfiguration();
    }

    /**
     * Called when an account switch is cancelled, so that the drawer selection no longer points at
     * the account the user rejected.
     */
    public void resetFoldersDrawer() {
        FoldersFragment foldersFragment = getFoldersFragment();
        if (foldersFragment != null) {
            foldersFragment.resetSelection();
        }
    }

    /**
     * Sets STANDARD and then lets the mails fragment redraw its action bar.
     */
    private void resetActionBarConfiguration() {
        actionBarConfiguration = ActionBarConfiguration.STANDARD;
        actionBarConfiguration.configureActionBar(this);
    }

    @Override
    public void onActionBarReset() {
        resetActionBarConfiguration();
    }

    /**
     * Does nothing when the folders fragment is missing. An active offline bonus promotion takes
     * priority and highlights the menu, sending its analytics on each call; otherwise the promo
     * settings decide the highlight.
     */
    private void updateFoldersDrawer() {
        FoldersFragment foldersFragment = getFoldersFragment();
        if (foldersFragment != null) {
            foldersFragment.setPromoVisible(headerManager.shouldShowPromo());
            if (offlineBonusManager.getPromotionState().isActive()){
                log.d("Promoting bonus offline!");
                toolbar.setMenuHighlighted(true);
                sendBonusOfflineAnalytics();
            } else {
                toolbar.setMenuHighlighted(headerManager.isMenuHighlighted());
            }
        }
    }

    /**
     * Runs on every resume unless the activity is finishing. The dialogs these events show are
     * guarded by fragment tags, so repeats do not stack them.
     */
    private void sendStartupEvents() {
        if (!isFinishing()) {
            runAccessEvent(new PrivacyAgreementEvent(getDataListener()));
            runAccessEvent(new DetectOutdatedSendingMailsEvent(getDataListener()));
        }
    }

    /**
     * A single delegate object serves as the tutorial delegate, tutorial controller and edit-mode
     * listener.
     */
    @Override
    public TutorialDelegate getTutorialDelegate() {
        return tutorialDelegate;
    }

    @Override
    public TutorialController getTutorialController() {
        return tutorialDelegate;
    }

    @Override
    public EditModeTutorialListener getEditModeTutorialListener() {
        return tutorialDelegate;
    }

    /**
     * Both drawers are closed so that they do not cover the tutorial.
     */
    @Override
    public void onTutorialShown() {
        closeNavigationDrawer();
        closeAccountDrawer();
    }

    @Override
    public SnackbarUpdater getSnackbarUpdater() {
        return snackbarUpdater;
    }

    @Override
    public BaseToolbarPresenter getToolbarPresenter() {
        return toolbarController;
    }

    @Override
    public ViewGroup getSearchContainer() {
        return searchContainer;
    }

    /**
     * Nothing is set when the folders drawer fragment is absent.
     */
    @Override
    public void setFoldersDrawerAction(Function1<? super BottomDrawerItem, Unit> callback) {
        final FoldersDrawerFragment drawerFragment = getFoldersDrawerFragment();
        if (drawerFragment != null) {
            drawerFragment.setDrawerAction(callback);
        }
    }

    /**
     * Order matters here: an open drawer swallows back, then the list fragment may take it, then
     * the mode decides. Example: in STANDARD with folder 5 open, the mode goes back to the inbox
     * and returns true, so the bottom views are swapped; in the inbox (id 0) it returns false and
     * the default back runs.
     */
    @Override
    public void onBackPressed() {
        if (presenter.isDrawerOpen()) {
            return;
        }
        MailsAbstractFragment mailsAbstractFragment = (MailsAbstractFragment) getFragmentByTag("navigation_drawer_mails");
        if (mailsAbstractFragment != null && mailsAbstractFragment.handleBackPressed()) {
            return;
        }
        if (!actionBarConfiguration.onBackPressed(this)) {
            super.onBackPressed();
        } else {
            mailsFragment.replaceHiddenViews(HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX);
        }
    }

    /**
     * The hardware menu key acts the same as tapping the toolbar home button.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            onToolbarHomeClicked();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The listener is dropped from the manager so that it no longer refers to this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appUpdateListener = null;
        appUpdateManager.setListener(null);
    }

    @Override
    protected boolean isMailOpened() { return getMailViewFragment() != null; }

    /**
     * The list selection is kept in step with the header that the base class selected.
     */
    @Override
    protected void onHeaderSelected(HeaderInfo headerInfo) {
        super.onHeaderSelected(headerInfo);
        getMailsFragment().selectHeader(headerInfo);
    }

    /**
     * In STANDARD, home toggles the drawer, and openMenu runs only if isDrawerOpen reports false
     * right after the toggle. In META_THREADS, home returns to the inbox and the bottom views are
     * swapped back.
     */
    @Override
    public void onToolbarHomeClicked() {
        if (!actionBarConfiguration.onHomePressed(this)) {
            presenter.toggleDrawer();
            if (!presenter.isDrawerOpen()) {
                openMenu();
            }
        } else {
            mailsFragment.replaceHiddenViews(HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX);
        }
    }

    @Override
    public boolean hasMailViewPanel() {
        return isMailViewVisible();
    }

    @Override
    public int getTitleMarginEnd() {
        return toolbarConfig.getTitleMarginEnd();
    }

    /**
     * Menu-open analytics are always sent. Promos are marked as seen only when the folders
     * fragment exists, and then the highlight is recomputed.
     */
    private void openMenu() {
        sendMenuOpenAnalytics();
        if (getFoldersFragment() != null) {
            headerManager.markMenuOpened();
            offlineBonusManager.markPromoShown();
        }
        updateFoldersDrawer();
    }

    /**
     * Each mode decides back, home and the navigation icon. The boolean results mean the press was
     * consumed, so the activity skips its default behaviour.
     */
    private enum ActionBarConfiguration {
        STANDARD {
            @Override
            boolean onBackPressed(@NonNull SlideStackActivity activity) {
                // In the inbox, back is not consumed, so the activity's normal back runs; from any
                // other folder it returns to the inbox.
                if (activity.getCurrentFolderId() == MAIL_BOX_ID) {
                    return false;
                }
                goBackToInbox(activity);
                return true;
            }

            @Override
            boolean onHomePressed(@NonNull SlideStackActivity activity) {
                return false;
            }

            @Override
            void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable drawable) {
                setActionBarNavigationIcon(activity, drawable);
            }
        },
        /**
         * In the meta-thread view, both back and home always lead back to the inbox in standard
         * mode.
         */
        META_THREADS {
            @Override
            boolean onBackPressed(@NonNull SlideStackActivity activity) {
                goBackToInbox(activity);
                return true;
            }

            @Override
            boolean onHomePressed(@NonNull SlideStackActivity activity) {
                goBackToInbox(activity);
                return true;
            }

            @Override
            void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable drawable) {
                // The drawable passed in is ignored; the style's search icon is shown instead.
                setActionBarNavigationIcon(activity, AppCompatResources.getDrawable(activity, activity.toolbarConfig.getSearchIcon()));
            }
        };

        abstract boolean onBackPressed(@NonNull SlideStackActivity activity);

        abstract boolean onHomePressed(@NonNull SlideStackActivity activity);

        abstract void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable drawable);

        /**
         * Asks the current mails fragment to redraw the action bar; it does nothing when the
         * fragment is not cached yet.
         */
        void configureActionBar(@NonNull SlideStackActivity activity) {
            MailsAbstractFragment mailsFragment = activity.getCurrentMailsFragment();
            if (mailsFragment != null) {
                mailsFragment.updateActionBar();
            }
        }

        protected void setActionBarNavigationIcon(@NonNull Activity activity, @Nullable Drawable drawable) {
            ((Toolbar) activity.findViewById(R.id.toolbar)).setNavigationIcon(drawable);
        }

        /**
         * The mode is set to STANDARD before the folder changes, so the toolbar update in
         * onFolderChanged already sees the standard mode.
         */
        protected void goBackToInbox(@NonNull SlideStackActivity activity) {
            activity.actionBarConfiguration = STANDARD;
            activity.setCurrentFolder(MAIL_BOX_ID);
            configureActionBar(activity);
        }
    }

    /**
     * Reads outgoing messages that the data manager reports as outdated and, when there are any,
     * shows a dialog with their count once per fragment manager. The event completes right after
     * the observer is registered, without waiting for the result.
     */
    private static class DetectOutdatedSendingMailsEvent extends FragmentAccessEvent<DataListener, OpenBrowserCallHandler> {

        private static final long serialVersionUID = -5522404488829486892L;

        DetectOutdatedSendingMailsEvent(DataListener owner) {
            super(owner);
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().getOutdatedSendingMessages().observe(CommandContext.mainThread(), new ResultObserver<List<SendMessagePersistParamsImpl>>() {

                @Override
                public void onDone(List<SendMessagePersistParamsImpl> result) {
                    // An empty list shows nothing; the owner may be gone by the time the result
                    // arrives, so it is checked again here.
                    if (!result.isEmpty()) {
                        Fragment fragment = getOwner();
                        if (fragment != null && fragment.getFragmentManager().findFragmentByTag(OUTDATED_MAILS_DIALOG) == null) {
                            fragment.getFragmentManager().beginTransaction()
                                    .add(OutdatedMailDialog.newInstance(result.size()), OUTDATED_MAILS_DIALOG)
                                    .commitAllowingStateLoss();
                            sendOutdatedAnalytics(fragment.getContext());
                        }
                    }
                }
            });
            onEventComplete();
        }

        @NonNull
        @Override
        protected OpenBrowserCallHandler getCallHandler(@NonNull DataListener owner) {
            return new OpenBrowserCallHandler();
        }

        @Analytics
        private void sendOutdatedAnalytics(Context context) {
            Map<String, String> params = new LinkedHashMap<>();
            if (!(context instanceof AnalyticsAware)) {
                AnalyticsTracker.from(context).trackEvent("OutdateSendingConfirmation_View", params);
            }
        }
    }

    /**
     * Runs only when the checker asks for a check. A changed agreement notifies the data manager
     * and shows the dialog once, using a tag check, with analytics. Otherwise the profiles are
     * synced for newsletters and folder data.
     */
    private static class PrivacyAgreementEvent extends FragmentAccessEvent<DataListener, OpenBrowserCallHandler> {

        private static final long serialVersionUID = -52246621814243799L;

        PrivacyAgreementEvent(DataListener owner) {
            super(owner);
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            final PrivacyAgreementChecker privacyPolicyManager = PrivacyAgreementChecker.from(getAppContextOrThrow());
            final CommonDataManager dataManager = getDataManagerOrThrow();
            if (privacyPolicyManager.isCheckRequired()) {
                if (privacyPolicyManager.isAgreementChanged()) {
                    dataManager.onPrivacyAgreementChanged();
                    if (getOwnerOrThrow().getFragmentManager().findFragmentByTag(PRIVACY_AGREEMENT_CHANGED) == null) {
                        getOwnerOrThrow().getFragmentManager().beginTransaction()
                                .add(PrivacyAgreementChangedDialog.newInstance(), PRIVACY_AGREEMENT_CHANGED)
                                .commitAllowingStateLoss();
                        sendLicenseAnalytics(getAppContextOrThrow());
                    }
                } else {
                    checkProfilesForNewsletters(holder, dataManager);
                }
            }
            onEventComplete();
        }

        /**
         * For each profile, the newsletter state is pushed when it is supported but not synced;
         * only onSuccess marks it synced, so after an error a later run tries again. Folder data
         * is loaded separately for each profile that supports it and has not loaded it yet.
         */
        private void checkProfilesForNewsletters(AccessHolder holder, final CommonDataManager dataManager) throws AccessibilityException {
            for (final MailboxProfile profile : dataManager.getMailboxProfiles()) {
                final String login = profile.getLogin();
                if (!dataManager.isNewslettersSupported(profile)) {
                    log.w("Profile with login = " + login + " is invalid or not supported receive newsletters feature");
                } else if (!dataManager.isNewslettersStateSynced(login)) {
                    dataManager.updateNewslettersState(holder, login, dataManager.getNewslettersState(login), new DataManager.AccessCallback<DataManager.Callback>() {
                        @Override
                        public void handle(DataManager.Call<DataManager.Callback> dataAccess) {
                            dataAccess.call(new DataManager.Callback() {
                                @Override
                                public void onSuccess() {
                                    dataManager.setNewslettersStateSynced(login, true);
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }
                    });
                }
                if (dataManager.isFolderDataSupported(profile)) {
                    if (!dataManager.isFolderDataLoaded(login)) {
                        dataManager.loadFolderData(new FolderDataManager(profile), true);
                    }
                }
            }
        }

        @Analytics
        private void sendLicenseAnalytics(Context context) {
            Map<String, String> params = new LinkedHashMap<>();
            if (!(context instanceof AnalyticsAware)) {
                AnalyticsTracker.from(context).trackEvent("LicenseAgreementPrompt_View", params);
            }
        }

        @NonNull
        @Override
        protected OpenBrowserCallHandler getCallHandler(@NonNull DataListener owner) {
            return new OpenBrowserCallHandler();
        }
    }

    /**
     * Reports activity analytics on the IPC executor. Holding the activity in a WeakReference
     * keeps the command from keeping it alive; if the activity has been collected, the command
     * does nothing and returns null.
     */
    private static class ActivityAnalyticsCommand extends BaseMailCommand {
        private WeakReference<Activity> activityRef;

        @Override
        protected Object onExecute(Command contextCommand) {
            return reportActivityAnalytics(contextCommand);
        }

        public ActivityAnalyticsCommand(Activity activity) {
            super(null);
            activityRef = new WeakReference<Activity>(activity);
        }

        @NonNull
        @Override
        protected CodeExecutor selectCodeExecutor(Command contextCommand) {
            return contextCommand.getExecutor("IPC");
        }

        protected Void reportActivityAnalytics(Command contextCommand) {
            Activity activity = activityRef.get();
            if (activity != null) {
                AnalyticsUtils.trackActivity(activity);
            }
            return null;
        }
    }

    /**
     * Opening the drawer refreshes the folders, notifies the list, updates the toolbar and marks
     * promos as seen. Closing it clears the items and reloads them, so the next open starts from
     * fresh data.
     */
    public class DrawerListener implements DrawerLayout.DrawerStateListener {

        @Override
        public void onDrawerOpened(View drawerView) {
            final FoldersFragment foldersFragment = (FoldersFragment) getFragmentByTag("navigation_drawer_folders");
            foldersFragment.refresh();
            final MailsAbstractFragment fragment = getCurrentMailsFragment();
            if (fragment != null) {
                fragment.onDrawerOpened();
            }
            getToolbarManager().update(true, hasMailView());

            foldersFragment.resetFolderState();
            headerManager.markMenuOpened();
            offlineBonusManager.markPromoShown();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            FoldersFragment foldersFragment = (FoldersFragment) getFragmentByTag("navigation_drawer_folders");
            foldersFragment.clearItems();
            foldersFragment.reloadFolders();
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }
    }

    /**
     * Example: when action mode starts, the toolbar is updated with the mail-view flag set if a
     * mail view is open; when it ends, both arguments are false.
     */
    public class ToolbarStateListener extends ToolbarCallback {
        @Override
        public void onActionModeChanged(boolean actionModeInitiated) {
            getToolbarManager().update(actionModeInitiated, actionModeInitiated && hasMailView());
        }
    }

    /**
     * The highlighted parameter is the string "true" or "false" from the promo settings.
     */
    @Analytics
    private void sendMenuOpenAnalytics() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("highlighted", String.valueOf(isMenuButtonHighlighted()));
        if (!((Object) this instanceof AnalyticsAware)) {
            AnalyticsTracker.from(this).trackEvent("MenuOpen_Action", params);
        }
    }

    @Analytics
    private void sendBonusOfflineAnalytics() {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        if (!((Object) this instanceof AnalyticsAware)) {
            AnalyticsTracker.from(this).trackEvent("Bonus_Offline_Toolbar_Promotion_View", data);
        }
    }


    @Keep
    private String isMenuButtonHighlighted() {
        return Boolean.toString(headerManager.isMenuHighlighted());
    }

    /**
     * After a switch, or a sign-in from the account prompt, the folder goes back to the inbox id.
     * Cancelling resets the drawer selection instead.
     */
    private static class SwitchAccountEvent extends SetAccountEvent<SlideStackActivity> {

        public SwitchAccountEvent(SlideStackActivity owner, MailboxProfile profile) {
            super(owner, profile);
        }

        private static final long serialVersionUID = -4559533904620414283L;

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            super.access(holder);
            getDataManager().setCurrentFolderId(MAIL_BOX_ID);
        }

        @Override
        public void onSignInButtonClick() {
            super.onSignInButtonClick();
            getDataManager().setCurrentFolderId(MAIL_BOX_ID);
        }

        @Override
        public void onCancelButtonClick() {
            super.onCancelButtonClick();
            getActivity().resetFoldersDrawer();
        }
    }

    /** The opened folder's letters are shown. */
    @Override
    public void onFolderLoginCompleted(MailBoxFolder folder) {
        // The base class runs first; the folder switch then triggers onFolderChanged and the
        // toolbar update.
        super.onFolderLoginCompleted(folder);
        setCurrentFolder(folder.getId());
    }

    /**
     * A cancelled login to any folder other than the inbox falls back to the inbox id in the data
     * manager. A cancelled inbox login switches to the first account, or closes the screen if
     * there is none.
     */
    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        if (folder.getId() != MAIL_BOX_ID) {
            getDataManager().setCurrentFolderId(MAIL_BOX_ID);
        } else {
            switchToFirstAccountOrFinish();
        }
        super.onFolderLoginCancelled(folder);
    }

    private void switchToFirstAccountOrFinish() {
        // Casts the data manager to the default implementation, which is the one that offers
        // getFirstAccount.
        MailboxProfile profile = ((DefaultDataManagerImpl) getDataManager()).getFirstAccount();
        if (profile != null) {
            getDataManager().setCurrentAccount(profile);
        } else {
            finish();
        }
    }

    @Override
    public void setToolbarTag(String tag) {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTag(tag);
        }
    }

    /**
     * Uses the list fragment's snackbar when it is cached; otherwise the activity's own updater
     * shows it and true is returned.
     */
    @Override
    public boolean showSnackbar(SearchFilter query) {
        if (mailsFragment != null) {
            return mailsFragment.showSnackbar(query);
        }
        snackbarUpdater.show(query);
        return true;
    }

    /**
     * Reads a resource boolean, so the answer can differ by screen configuration.
     */
    public static boolean hasTwoPanes(Resources resources) {
        return resources.getBoolean(R.bool.has_two_panes);
    }

    /**
     * Keeps the application context so that the activity is not retained. getStatisticName ignores
     * its key and returns "" when there is no data manager, mailbox or profile; otherwise it
     * returns "true" or "false" for whether threads are enabled for that profile.
     */
    static class ThreadFolderParam implements StatisticNameProvider<String> {

        private final Context context;
        private boolean profileMissing;

        ThreadFolderParam(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public String getStatisticName(String key) {
            CommonDataManager dataManager = CommonDataManager.from(context);
            MailboxContext mailboxContext;
            MailboxProfile profile = null;
            if (dataManager != null && ((mailboxContext = dataManager.getMailboxContext()) != null)) {
                profile = mailboxContext.getProfile();
            }
            profileMissing = profile == null;

            return profileMissing ? "" : String.valueOf(ThreadPreferenceActivity.isThreadsEnabled(context, profile));
        }

        public boolean isProfileMissing() {
            return profileMissing;
        }
    }

    /**
     * When an update is available, the update flow starts at once on this activity; a flexible
     * update that was accepted offers the reinstall snackbar.
     */
    private void initAppUpdateListener() {
        appUpdateListener = new AppUpdateListener() {
            @Override
            public void onUpdateAvailable() {
                appUpdateManager.startUpdate(SlideStackActivity.this);
            }

            @Override
            public void onUpdateFlowResult(AppUpdateFlowType flowType) {
                if (flowType == AppUpdateFlowType.FLEXIBLE_ACCEPT) {
                    showReinstallSnackbar();
                }
            }
        };
    }

    /**
     * The snackbar stays for 7000 ms; its button prepares and then completes the install, in that
     * order.
     */
    private void showReinstallSnackbar() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateManager.prepareInstall();
                appUpdateManager.completeUpdate();
            }
        };
        showSnackbar(new SearchFilter()
                .setMessage(getString(R.string.reinstall_app_snackbar_text))
                .setAction(getString(R.string.reinstall_app_button_text), listener)
                .setDuration(7000)
        );
    }

    /**
     * The drawer controller: it chooses the layout and owns the drawer; it is created in onCreate.
     */
    private CombinedDrawerController presenter;
    /**
     * Replaced on every action-mode start and finish; otherwise created lazily by
     * getToolbarManager.
     */
    private ToolbarManager toolbarManager;
    private ToolbarDelegate actionModeListener;
    /**
     * Cached by setupFragments and may be null before that, which is why handleActivityResult and
     * showSnackbar check it.
     */
    private MailsFragment mailsFragment;
    private BaseToolbarPresenter toolbarController;
    private PromoSettings headerManager;
    private BonusStorage offlineBonusManager;
    private ViewGroup searchContainer;
    /**
     * Created with the activity, so onPostResume and onStop always register and remove the same
     * instance.
     */
    @NonNull
    public final DrawerLayout.DrawerStateListener drawerListener = new DrawerListener();
    private CustomRelayoutViewToolbar toolbar;
    private ToolbarStyle toolbarConfig;
    private ActivityTutorialDelegate tutorialDelegate;
    private SnackbarUpdater snackbarUpdater;

    private static final String EXTRA_ACTION_BAR_CONFIGURATION = "extra_action_bar_configuration";
    private static final String OUTDATED_MAILS_DIALOG = "outdated_mails_dialog";
    private static final String ACCOUNT_DRAWER_TAG = "account_drawer";
    private static final String FOLDER_DRAWER_TAG = "folders_drawer";

    private static final String PRIVACY_AGREEMENT_CHANGED = "privacy_agreement_changed";
    /**
     * Id used as the inbox: the default folder for meta-thread intents, for account switches and
     * for returning from other folders.
     */
    private static final long MAIL_BOX_ID = 0L;
    /**
     * Starts as STANDARD; processIntent changes it to META_THREADS, and the reset and go-back
     * paths set it back.
     */
    private ActionBarConfiguration actionBarConfiguration = ActionBarConfiguration.STANDARD;
}
