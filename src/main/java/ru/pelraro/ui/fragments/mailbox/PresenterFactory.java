/*
 * Declares one creation method per presenter or plate, so screens obtain them through this
 * interface instead of constructing them. Each method takes the view, controls or callbacks the
 * result drives, plus the listeners it reports to. The ones bound to a screen's life also take a
 * Lifecycle, an AccessProcessorState and an ErrorDelegate, while the plate methods take controls,
 * the data to display and a Context. The interface keeps no state and asks for no order of calls;
 * what each result does is left to the implementation.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import ru.pelraro.lifecycle.AccessProcessorState;
import ru.pelraro.lifecycle.AccessorComponent;
import ru.pelraro.lifecycle.Lifecycle;
import ru.pelraro.logic.content.ErrorDelegate;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.account.AccountView;
import ru.pelraro.ui.account.label.AccountLabelContract;
import ru.pelraro.ui.appwall.folderlist.FolderListView;
import ru.pelraro.ui.auth.welcome.WelcomeContract;
import ru.pelraro.ui.bonus.presenter.BonusPresenter;
import ru.pelraro.ui.bonus.presenter.BonusPresenter2;
import ru.pelraro.ui.cloud.presenter.CloudInfoPresenter;
import ru.pelraro.ui.folder.presenter.FolderPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.PlateView;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartView2;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentView2;
import ru.pelraro.ui.presenter.AccountContract;
import ru.pelraro.ui.presenter.BottomAppBarPresenter;
import ru.pelraro.ui.fragments.tutorial.Tutorial;
import ru.pelraro.ui.fragments.tutorial.TutorialListener;
import ru.pelraro.ui.fragments.tutorial.TutorialPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesView2;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptView2;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerPresenter;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerView;

/** Builds the presenters of the app's screens; the application keeps one in the Locator. */
public interface PresenterFactory {

    /**
     * Needs only the view and a Context, with no lifecycle, access state or error delegate.
     */
    WelcomeContract createWelcomePresenter(WelcomeContract.WelcomeView view, Context context);

    /**
     * Returns an AccountView built from an AccountViewListener, the lifecycle, access state and
     * error delegate, an AccountSelectionListener and a Context.
     */
    AccountView createAccountPresenter(AccountView.AccountViewListener view, AccountSelectionListener listener, Lifecycle lifecycle,
                                       AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context);

    /**
     * Like createBottomAppBarPresenter and createPresenter, takes no Context.
     */
    AccountLabelContract createAccountLabelPresenter(AccountLabelContract.AccountLabelListener view, Lifecycle lifecycle, AccessProcessorState accessState,
                                ErrorDelegate errorDelegate);

    /**
     * Returns BonusPresenter2 with a load listener; createBonusPresenter returns the separate
     * BonusPresenter type.
     */
    BonusPresenter2 createBonusListPresenter(BonusPresenter2.BonusView view, BonusPresenter2.BonusLoadListener listener, Lifecycle lifecycle,
                                         AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context);

    CloudInfoPresenter createCloudPresenter(CloudInfoPresenter.CloudInfoView view, CloudInfoPresenter.CloudLinkListener listener,
                                            Lifecycle lifecycle, AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context);

    FolderPresenter createFolderPresenter(FolderPresenter.FolderView view, FolderPresenter.FolderClickListener listener, Lifecycle lifecycle,
                                          AccessProcessorState accessState, ErrorDelegate errorDelegate, Context context);

    /**
     * Returns a FolderListView and takes an AccessorComponent in place of the Lifecycle and
     * AccessProcessorState that the other screen-bound methods receive.
     */
    FolderListView createDialogPresenter(FolderListView.FolderListCallbacks callbacks, FolderListView.AppwallBannerListener listener,
                                   ErrorDelegate errorDelegate, AccessorComponent accessorComponent, Context context);

    /**
     * Takes an AccountSelectionListener as well, like createAccountPresenter and createPresenter.
     */
    BottomAppBarPresenter createBottomAppBarPresenter(BottomAppBarPresenter.View view, Lifecycle lifecycle, AccessProcessorState accessState,
                                                      AccountSelectionListener listener, ErrorDelegate errorDelegate);

    /**
     * Takes only the view and a Context, like createWelcomePresenter.
     */
    BonusPresenter createBonusPresenter(BonusPresenter.BonusView view, Context context);

    /**
     * The mobile payment, abandoned cart and fines plates all take PlateView.PlateData as their
     * input data.
     */
    MobilesPaymentView2 createMobilesPaymentPresenter(MobilesPaymentView2.MobilesPaymentControls controls, PlateView.PlateData plateData, Context context);

    AbandonedCartView2 createAbandonedCartPresenter(AbandonedCartView2.AbandonedCartControls controls, PlateView.PlateData plateData, Context context);

    FinesView2 createFinesPresenter(FinesView2.FinesControls controls, PlateView.PlateData plateData, Context context);

    /**
     * The receipt plate takes its own ReceiptView2.ReceiptData rather than PlateView.PlateData.
     */
    ReceiptView2 createReceiptPresenter(ReceiptView2.ReceiptControls controls, ReceiptView2.ReceiptData receiptData, Context context);

    /**
     * Takes no Context, Lifecycle or ErrorDelegate; its inputs travel in
     * FilePickerPresenter.Parameters.
     */
    FilePickerPresenter createFilePickerPresenter(FilePickerView view, FilePickerPresenter.UiCallback uiCallback,
                                                  FilePickerPresenter.DataChangeListener dataChangeListener,
                                                  FilePickerPresenter.Parameters parameters);

    /**
     * Configured by a Tutorial.Config and reporting to a TutorialListener.
     */
    TutorialPresenter createTutorialPresenter(TutorialPresenter.View view, Tutorial.Config config, TutorialListener listener);

    /**
     * Returns an AccountContract; its AccountSelectionListener is a separate argument from the
     * contract's own Listener.
     */
    AccountContract createPresenter(AccountContract.Listener listener, Lifecycle lifecycle, AccessProcessorState accessState,
                                    AccountSelectionListener selectionListener, ErrorDelegate errorDelegate);
}
