/*
 * Builds presenters for the file picker and for other mailbox screens, including plates, bonus,
 * cloud, folder, account, tutorial, welcome and bottom app bar views. The constructor resolves the
 * shared services once from the given context. Every create method returns a new presenter, wired
 * with the views and listeners passed in plus whichever shared services it needs. The account,
 * account label, bonus list, cloud, folder and generic account presenters each get their own
 * AccessProcessor, built from the caller's lifecycle, access state and error delegate. Presenters
 * that need a Context receive it per call, since the factory stores none.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;

import ru.pelraro.MailApplication;
import ru.pelraro.access.AccessProcessor;
import ru.pelraro.lifecycle.AccessProcessorState;
import ru.pelraro.lifecycle.AccessorComponent;
import ru.pelraro.lifecycle.Lifecycle;
import ru.pelraro.auth.AccountManager2;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoader;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.AvatarLoaderProvider;
import ru.pelraro.logic.bonus.BonusStorage;
import ru.pelraro.logic.cmd.CommandLauncher;
import ru.pelraro.logic.content.ErrorDelegate;
import ru.pelraro.logic.content.impl.AppCloudInfoProvider;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.appwall.folderlist.CrossPromoPresenter;
import ru.pelraro.ui.appwall.folderlist.FolderListView;
import ru.pelraro.ui.account.AccountView;
import ru.pelraro.ui.account.AccountSelectionPresenter;
import ru.pelraro.ui.account.label.AccountLabelContract;
import ru.pelraro.ui.account.label.AccountLabelPresenter;
import ru.pelraro.ui.auth.welcome.WelcomeContract;
import ru.pelraro.ui.auth.welcome.WelcomePresenter;
import ru.pelraro.ui.bonus.presenter.BonusAccountPresenter;
import ru.pelraro.ui.bonus.presenter.BonusListPresenterImpl;
import ru.pelraro.ui.bonus.presenter.BonusPresenter;
import ru.pelraro.ui.bonus.presenter.BonusPresenter2;
import ru.pelraro.ui.cloud.presenter.CloudInfoPresenter;
import ru.pelraro.ui.cloud.presenter.CloudInfoPresenter2;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.ui.fragments.mailbox.plates.PlateView;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartView2;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesView2;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentView2;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptView2;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewPresenterImpl;
import ru.pelraro.ui.fragments.tutorial.Tutorial;
import ru.pelraro.ui.fragments.tutorial.TutorialListener;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.fragments.tutorial.TutorialPresenter;
import ru.pelraro.ui.fragments.tutorial.TutorialPresenterImpl;
import ru.pelraro.ui.folder.presenter.FolderListPresenter;
import ru.pelraro.ui.folder.presenter.FolderPresenter;
import ru.pelraro.ui.presenter.AccountContract;
import ru.pelraro.ui.presenter.AccountPresenter;
import ru.pelraro.ui.presenter.BottomAppBarPresenter;
import ru.pelraro.ui.presenter.BottomAppBarPresenterImpl;
import ru.pelraro.utils.Locator;

public class FilePickerPresenterFactory implements PresenterFactory {

    /**
     * Passed to the file picker, account selection, account label, bonus list, cloud, folder,
     * account and bottom app bar presenters, so all of them share this one instance.
     */
    private final CommonDataManager dataManager;
    private final ThumbnailSource thumbSource;
    /**
     * Command launcher typed to ThumbnailsResult, built once per factory and given to every file
     * picker presenter created here.
     */
    private final CommandLauncher<ThumbnailsResult> commandLauncher;
    /**
     * Shared by every tutorial presenter this factory creates.
     */
    private final TutorialManager tutorialManager;
    private final AsyncThumbnailLoader thumbLoader;
    /**
     * Cache installed on thumbLoader each time a file picker presenter is created.
     */
    private final ThumbnailCache loaderHolder;
    /**
     * Account manager from MailApplication, shared by the account label, bonus list, cloud and
     * account presenters.
     */
    private final AccountManager2 accountManager;

    /**
     * context must be the MailApplication object itself, because it is cast directly below; any
     * other Context fails with ClassCastException. All dependencies are resolved here once and
     * live as long as the factory.
     */
    public FilePickerPresenterFactory(Context context) {
        thumbSource = Locator.from(context).locate(ThumbnailSource.class);
        dataManager = CommonDataManager.from(context);
        commandLauncher = new ThumbnailsCommandLauncher(context);
        thumbLoader = AsyncThumbnailLoaderImpl.from(context);
        // Built around the avatar image loader's bitmap cache instead of a separate cache of its
        // own.
        loaderHolder = new ThumbnailCache(Locator.from(context).locate(AvatarLoaderProvider.class)
                .getImageLoader().getBitmapCache());
        tutorialManager = TutorialManager.from(context);
        accountManager = ((MailApplication) context).getAccountManagerWrapper();

    }

    /**
     * Sets the cache on the loader before building the presenter, so repeated calls reuse the same
     * loader, cache, thumbnail source and command launcher.
     */
    @Override
    public FilePickerPresenter createFilePickerPresenter(FilePickerView filePickerView,
                                       FilePickerPresenter.UiCallback uiResponse, FilePickerPresenter.DataChangeListener dataChangeListener,
                                       FilePickerPresenter.Parameters parameters) {
        thumbLoader.setCache(loaderHolder);
        return new FilePickerPresenterImpl(filePickerView, thumbSource, dataManager, commandLauncher,
                thumbLoader, uiResponse, dataChangeListener, parameters);
    }

    /**
     * Only the factory's TutorialManager is added to the caller's view, config and listener.
     */
    @Override
    public TutorialPresenter createTutorialPresenter(TutorialPresenter.View tutView,
                                              Tutorial.Config config, TutorialListener listener) {
        return new TutorialPresenterImpl(tutView, config, listener, tutorialManager);
    }

    /**
     * The plate presenters (receipt, abandoned cart, fines, mobile payments) are built only from
     * the caller's controls, plate data and context, with nothing taken from the factory.
     */
    @Override
    public ReceiptView2 createReceiptPresenter(ReceiptView2.ReceiptControls controls, ReceiptView2.ReceiptData plateData, Context context) {
        return new ReceiptViewPresenterImpl(controls, plateData, context);
    }

    @Override
    public AbandonedCartView2 createAbandonedCartPresenter(AbandonedCartView2.AbandonedCartControls controls, PlateView.PlateData plateData, Context context) {
        return new AbandonedCartViewPresenterImpl(controls, plateData, context);
    }

    @Override
    public FinesView2 createFinesPresenter(FinesView2.FinesControls controls, PlateView.PlateData plateData, Context context) {
        return new FinesViewPresenterImpl(controls, plateData, context);
    }

    @Override
    public MobilesPaymentView2 createMobilesPaymentPresenter(MobilesPaymentView2.MobilesPaymentControls controls, PlateView.PlateData plateData, Context context) {
        return new MobilesPaymentViewPresenterImpl(controls, plateData, context);
    }

    /**
     * Built from view and context only; unlike createBonusListPresenter it gets no access
     * processor or shared services.
     */
    @Override
    public BonusPresenter createBonusPresenter(BonusPresenter.BonusView view, Context context) {
        return new BonusListPresenterImpl(view, context);
    }

    /**
     * A fresh AccessProcessor typed to the presenter class is made on each call from the caller's
     * lifecycle, access state and error delegate, so no access processor is shared between
     * presenters.
     */
    @Override
    public AccountView createAccountPresenter(AccountView.AccountViewListener selectionView, AccountSelectionListener mLoadListener, Lifecycle mLifecycle, AccessProcessorState accessorComponent, ErrorDelegate mErrorDelegate, Context context) {
        AccessProcessor<AccountSelectionPresenter> mAccessProcessor = new AccessProcessor<AccountSelectionPresenter>(mLifecycle,
        accessorComponent, mErrorDelegate);
        return new AccountSelectionPresenter(selectionView, dataManager, mLoadListener, mAccessProcessor);
    }

    /**
     * Same pattern as account selection, with the shared account manager added.
     */
    @Override
    public AccountLabelContract createAccountLabelPresenter(AccountLabelContract.AccountLabelListener view, Lifecycle mLifecycle, AccessProcessorState accessorComponent, ErrorDelegate mErrorDelegate) {
        AccessProcessor<AccountLabelPresenter> mAccessProcessor = new AccessProcessor<AccountLabelPresenter>(mLifecycle,
            accessorComponent, mErrorDelegate);
        return new AccountLabelPresenter(view, mAccessProcessor, dataManager, accountManager);
    }

    /**
     * Bonus storage comes from BonusStorage's companion getInstance with the given context; the
     * access processor is new per call.
     */
    @Override
    public BonusPresenter2 createBonusListPresenter(BonusPresenter2.BonusView bonusView, BonusPresenter2.BonusLoadListener mLoadListener, Lifecycle mLifecycle, AccessProcessorState accessorComponent, ErrorDelegate mErrorDelegate, Context context) {
        AccessProcessor<BonusAccountPresenter> mAccessProcessor = new AccessProcessor<BonusAccountPresenter>(mLifecycle,
                accessorComponent, mErrorDelegate);
        return new BonusAccountPresenter(bonusView, mLoadListener, BonusStorage.Companion.getInstance(context), mAccessProcessor, dataManager, accountManager);
    }


    /**
     * A new AppCloudInfoProvider is created per presenter from the given context, alongside a new
     * access processor.
     */
    @Override
    public CloudInfoPresenter createCloudPresenter(CloudInfoPresenter.CloudInfoView cloudInfoView, CloudInfoPresenter.CloudLinkListener mLoadListener, Lifecycle mLifecycle, AccessProcessorState accessorComponent, ErrorDelegate mErrorDelegate, Context context) {
        AccessProcessor<CloudInfoPresenter2> mAccessProcessor = new AccessProcessor<CloudInfoPresenter2>(mLifecycle,
                accessorComponent, mErrorDelegate);
        AppCloudInfoProvider infoProvider = new AppCloudInfoProvider(context);
        return new CloudInfoPresenter2(cloudInfoView,mLoadListener, infoProvider, mAccessProcessor, dataManager, accountManager);
    }

    /**
     * The access processor is typed to the FolderPresenter interface, while the instance built is
     * a FolderListPresenter.
     */
    @Override
    public FolderPresenter createFolderPresenter(FolderPresenter.FolderView folderView, FolderPresenter.FolderClickListener cliclListener, Lifecycle lifecycle, AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context) {
        AccessProcessor<FolderPresenter> accessProcessor = new AccessProcessor<FolderPresenter>(lifecycle,
                accessState, errorDelegate);
        return new FolderListPresenter(folderView, accessProcessor, cliclListener, dataManager);
    }

    /**
     * No access processor is built here; the caller's AccessorComponent and context are passed
     * straight to CrossPromoPresenter.
     */
    @Override
    public FolderListView createDialogPresenter(FolderListView.FolderListCallbacks callbacks, FolderListView.AppwallBannerListener listener, ErrorDelegate errorDelegate, AccessorComponent accessProcessor, Context context) {
        return new CrossPromoPresenter(callbacks, listener, errorDelegate, context, accessProcessor);
    }

    /**
     * Built from the caller's view and context only.
     */
    @Override
    public WelcomeContract createWelcomePresenter(WelcomeContract.WelcomeView view, Context context) {
        return new WelcomePresenter(view, context);
    }

    /**
     * The error delegate goes both into the new AccessProcessor and directly into
     * AccountPresenter, together with the shared data manager and account manager.
     */
    @Override
    public AccountContract createPresenter(
            AccountContract.Listener listener,
            Lifecycle lifecycle,
            AccessProcessorState accessState,
            AccountSelectionListener mLoadListener,
            ErrorDelegate errorDelegate) {
        AccessProcessor<AccountPresenter> accessProcessor = new AccessProcessor<AccountPresenter>(lifecycle,
                accessState, errorDelegate);
        return new AccountPresenter(mLoadListener, listener, dataManager, accessProcessor, errorDelegate, accountManager);
    }

    /**
     * Constructed from the view and the shared data manager.
     */
    @Override
    public BottomAppBarPresenter createBottomAppBarPresenter(BottomAppBarPresenter.View view, Lifecycle lifecycle, AccessProcessorState accessState,
                                                             AccountSelectionListener listener, ErrorDelegate errorDelegate) {
        return new BottomAppBarPresenterImpl(view, dataManager);
    }
}
