package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import ru.pelraro.access.AccessProcessor;
import ru.pelraro.auth.AccountManager2;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.lifecycle.AccessProcessorState;
import ru.pelraro.lifecycle.AccessorComponent;
import ru.pelraro.lifecycle.Lifecycle;
import ru.pelraro.logic.content.ErrorDelegate;
import ru.pelraro.logic.content.impl.AppCloudInfoProvider;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.account.AccountSelectionPresenter;
import ru.pelraro.ui.account.AccountView;
import ru.pelraro.ui.account.label.AccountLabelContract;
import ru.pelraro.ui.account.label.AccountLabelPresenter;
import ru.pelraro.ui.appwall.folderlist.CrossPromoPresenter;
import ru.pelraro.ui.appwall.folderlist.FolderListView;
import ru.pelraro.ui.auth.welcome.WelcomeContract;
import ru.pelraro.ui.auth.welcome.WelcomePresenter;
import ru.pelraro.logic.bonus.BonusStorage;
import ru.pelraro.ui.bonus.presenter.BonusAccountPresenter;
import ru.pelraro.ui.bonus.presenter.BonusListPresenterImpl;
import ru.pelraro.ui.bonus.presenter.BonusPresenter;
import ru.pelraro.ui.bonus.presenter.BonusPresenter2;
import ru.pelraro.ui.cloud.presenter.CloudInfoPresenter;
import ru.pelraro.ui.cloud.presenter.CloudInfoPresenter2;
import ru.pelraro.ui.folder.presenter.FolderListPresenter;
import ru.pelraro.ui.folder.presenter.FolderPresenter;
import ru.pelraro.ui.presenter.BottomAppBarPresenter;
import ru.pelraro.ui.presenter.BottomAppBarPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.PlateView;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartView2;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentView2;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesView2;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptView2;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewPresenterImpl;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoader;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.AvatarLoaderProvider;
import ru.pelraro.logic.cmd.CommandLauncher;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerPresenter;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerView;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailCache;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailsCommandLauncher;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailsResult;
import ru.pelraro.utils.Locator;

/**
 * The presenters of the screens that the build makes: the welcome screen's, the bottom bar's, the accounts', the folder
 * list's, the bonuses', the drawer's partner apps', its cloud's and the write screen's file picker's.
 */
public class AppPresenterFactory implements PresenterFactory {

    private final CommonDataManager dataManager;
    private final AccountManager2 accountManager;
    private final Context context;
    private ThumbnailSource thumbSource;
    private CommandLauncher<ThumbnailsResult> commandLauncher;
    private AsyncThumbnailLoader thumbLoader;
    private ThumbnailCache loaderHolder;

    public AppPresenterFactory(Context context) {
        dataManager = CommonDataManager.from(context);
        accountManager = Authenticator.getAccountManagerWrapper(context);
        this.context = context;
    }

    @Override
    public WelcomeContract createWelcomePresenter(WelcomeContract.WelcomeView view, Context context) {
        return new WelcomePresenter(view, context);
    }

    @Override
    public BottomAppBarPresenter createBottomAppBarPresenter(BottomAppBarPresenter.View view, Lifecycle lifecycle, AccessProcessorState accessState,
                                                             AccountSelectionListener listener, ErrorDelegate errorDelegate) {
        return new BottomAppBarPresenterImpl(view, dataManager);
    }

    @Override
    public AccountView createAccountPresenter(AccountView.AccountViewListener view, AccountSelectionListener listener, Lifecycle lifecycle,
                                              AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context) {
        return new AccountSelectionPresenter(view, dataManager, listener, new AccessProcessor<AccountSelectionPresenter>(lifecycle, accessState, errorDelegate));
    }

    @Override
    public AccountLabelContract create(AccountLabelContract.AccountLabelListener view, Lifecycle lifecycle, AccessProcessorState accessState,
                                       ErrorDelegate errorDelegate) {
        return new AccountLabelPresenter(view, new AccessProcessor<AccountLabelPresenter>(lifecycle, accessState, errorDelegate), dataManager, accountManager);
    }

    @Override
    public BonusPresenter2 createBonusPresenter(BonusPresenter2.BonusView view, BonusPresenter2.BonusLoadListener listener, Lifecycle lifecycle,
                                                AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context) {
        return new BonusAccountPresenter(view, listener, BonusStorage.Companion.getInstance(context),
                new AccessProcessor<BonusAccountPresenter>(lifecycle, accessState, errorDelegate), dataManager, accountManager);
    }

    @Override
    public CloudInfoPresenter createCloudPresenter(CloudInfoPresenter.CloudInfoView view, CloudInfoPresenter.CloudLinkListener listener,
                                                   Lifecycle lifecycle, AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context) {
        return new CloudInfoPresenter2(view, listener, new AppCloudInfoProvider(context),
                new AccessProcessor<CloudInfoPresenter2>(lifecycle, accessState, errorDelegate), dataManager, accountManager);
    }

    @Override
    public FolderPresenter createFolderPresenter(FolderPresenter.FolderView view, FolderPresenter.FolderClickListener listener, Lifecycle lifecycle,
                                                 AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context) {
        return new FolderListPresenter(view, new AccessProcessor<FolderPresenter>(lifecycle, accessState, errorDelegate), listener, dataManager);
    }

    @Override
    public FolderListView createPresenter(FolderListView.FolderListCallbacks callbacks, FolderListView.AppwallBannerListener listener,
                                          ErrorDelegate errorDelegate, AccessorComponent accessorComponent, Context context) {
        return new CrossPromoPresenter(callbacks, listener, errorDelegate, context, accessorComponent);
    }

    @Override
    public BonusPresenter createBonusPresenter(BonusPresenter.BonusView view, Context context) {
        return new BonusListPresenterImpl(view, context);
    }

    @Override
    public MobilesPaymentView2 createMobilesPaymentPresenter(MobilesPaymentView2.MobilesPaymentControls controls, PlateView.PlateData plateData, Context context) {
        return new MobilesPaymentViewPresenterImpl(controls, plateData, context);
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
    public ReceiptView2 createReceiptPresenter(ReceiptView2.ReceiptControls controls, ReceiptView2.ReceiptData receiptData, Context context) {
        return new ReceiptViewPresenterImpl(controls, receiptData, context);
    }

    @Override
    public FilePickerPresenter createFilePickerPresenter(FilePickerView view, FilePickerPresenter.UiCallback uiCallback,
                                                         FilePickerPresenter.DataChangeListener dataChangeListener,
                                                         FilePickerPresenter.Parameters parameters) {
        if (thumbLoader == null) {
            // the thumbnails' collaborators are registered after this factory
            thumbSource = Locator.from(context).locate(ThumbnailSource.class);
            commandLauncher = new ThumbnailsCommandLauncher(context);
            thumbLoader = AsyncThumbnailLoaderImpl.from(context);
            loaderHolder = new ThumbnailCache(Locator.from(context).locate(AvatarLoaderProvider.class)
                    .getImageLoader().getBitmapCache());
        }
        thumbLoader.setCache(loaderHolder);
        return new FilePickerPresenterImpl(view, thumbSource, dataManager, commandLauncher, thumbLoader, uiCallback,
                dataChangeListener, parameters);
    }
}
