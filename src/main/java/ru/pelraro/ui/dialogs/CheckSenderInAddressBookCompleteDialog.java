/*
 * Confirmation dialog for marking mail as spam that first checks whether the senders are in the
 * address book. onPerformAction sends a serializable CheckSendersEvent through the access
 * processor. After folder access is checked, the event starts the sender check with a
 * ProgressHandler that forwards progress to the dialog, which adds or removes a spinner found by
 * tag. When the senders are checked, the spinner and the dialog are closed. If no emails came
 * back, either a mark-spam-complete dialog is shown or mark spam runs at once. Otherwise a dialog
 * listing the emails is added. All inputs travel in the fragment arguments.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.Collection;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.content.impl.MarkSpamBuilder;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.OperationDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckSenderInAddressBookCompleteDialog")
public class CheckSenderInAddressBookCompleteDialog extends BaseActionDialog {

    private static final Log log = Log.getLog(CheckSenderInAddressBookCompleteDialog.class);

    /**
     * Set only by showProgressDialog and cleared by dismissProgressDialog. A non-null value stops
     * a second spinner from being added.
     */
    private ProgressDialogFragment progressDialog;

    public static CheckSenderInAddressBookCompleteDialog newInstance(EditorFactory editFactory, UndoStringProvider undoProvider, UndoPreparedListener undoPreparedListener) {
        // Same as newInstanceWithOptions with showRemoveDialog set to true.
        return newInstanceWithOptions(editFactory, true, undoProvider, undoPreparedListener);
    }

    public static CheckSenderInAddressBookCompleteDialog newInstanceWithOptions(EditorFactory editFactory, boolean showRemoveDialog, UndoStringProvider undoProvider, UndoPreparedListener undoPreparedListener) {
        log.d("CheckSenderInAddressBookCompleteDialog()");
        CheckSenderInAddressBookCompleteDialog dialog = new CheckSenderInAddressBookCompleteDialog();
        // All inputs go into the arguments bundle so they survive fragment recreation; the getters
        // below read the same keys back.
        Bundle args = new Bundle();
        args.putSerializable("editor_factory", editFactory);
        args.putSerializable("undo_messages_provider", undoProvider);
        args.putSerializable("extra_undo_prepared_listener", undoPreparedListener);
        args.putBoolean("extra_show_remove_dialog", showRemoveDialog);
        dialog.setArguments(args);
        return dialog;
    }

    private EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    private UndoStringProvider getUndoProvider() {
        return (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
    }

    private UndoPreparedListener getUndoListener() {
        return (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
    }

    private boolean shouldShowRemoveDialog() {
        return getArguments().getBoolean("extra_show_remove_dialog");
    }

    @Override
    protected void onPerformAction() {
        log.d("onPerformAction()");
        // The options are read from the arguments now and copied into the event, which the
        // callback later reads instead of the dialog.
        getAccessProcessor().process(new CheckSendersEvent(this, shouldShowRemoveDialog(), getUndoProvider(), getUndoListener()));
    }

    /**
     * Forwards address-book progress to whichever dialog it currently points at; the event
     * re-points it on attach and detach.
     */
    public static class ProgressHandler extends ProgressDetachable<CheckSenderInAddressBookCompleteDialog, GetEmailsInAddressbookCmd.ProgressData> {

        private static final long serialVersionUID = -58910854346282345L;

        public ProgressHandler(CheckSenderInAddressBookCompleteDialog progressTarget) {
            super(progressTarget);
        }

        @Override
        protected void onProgressUpdate(GetEmailsInAddressbookCmd.ProgressData progress) {
            getProgressTarget().handleProgress(progress);
        }
    }

    private static class CheckSendersEvent extends FragmentAccessEvent<CheckSenderInAddressBookCompleteDialog, DataManager.CheckSendersCallback> {

        public static final String ACCOUNT_SEPARATOR = ", ";
        private static final long serialVersionUID = -3272148085021006818L;

        /**
         * These are captured when the event is built and must be serializable along with the
         * event.
         */
        private final ProgressHandler mProgressHandler;
        private final boolean mShowRemoveDialog;
        private final UndoStringProvider mProvider;
        private final UndoPreparedListener mListener;

        protected CheckSendersEvent(CheckSenderInAddressBookCompleteDialog owner, boolean showRemoveDialog, UndoStringProvider provider, UndoPreparedListener listener) {
            super(owner);
            mProgressHandler = new ProgressHandler(owner);
            mShowRemoveDialog = showRemoveDialog;
            mProvider = provider;
            mListener = listener;
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            log.d("CheckSendersEvent access");
            CommonDataManager dataManager = getDataManagerOrThrow();
            EditorFactory factory = getOwnerOrThrow().getEditorFactory();
            // Folder access is checked before the lookup starts. This event is passed as the one
            // to report back to, together with the progress handler for spinner updates.
            dataManager.checkFoldersAccess(holder, factory.getFolders());
            factory.checkSpamSenderInAddressbook(dataManager, holder, this, mProgressHandler);
        }

        @Override
        public boolean onCancelled() {
            log.d("CheckSendersEvent onCancelled()");
            // The dialog may already be gone, so it is dismissed only if it is still attached;
            // true is returned either way.
            CheckSenderInAddressBookCompleteDialog dialog = getOwner();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }

        @Override
        public void onDetach() {
            // Keeps the progress handler bound to the same dialog as the event across detach and
            // reattach, so progress reaches the live instance.
            super.onDetach();
            mProgressHandler.onDetach();
        }

        @Override
        public void onAttach(CheckSenderInAddressBookCompleteDialog owner) {
            super.onAttach(owner);
            mProgressHandler.onAttach(owner);
        }

        @NonNull
        @Override
        protected DataManager.CheckSendersCallback getCallHandler(@NonNull final CheckSenderInAddressBookCompleteDialog dialog) {
            return new DataManager.CheckSendersCallback() {
                @Override
                public void onSendersChecked(Collection<String> emails) {
                    // The spinner and this dialog are closed first; the fragment manager, factory,
                    // target and data manager are then read from the dialog to choose the next
                    // step.
                    dialog.dismissProgressDialog();
                    dialog.dismissAllowingStateLoss();
                    FragmentManager fragmentManager = dialog.getActivity().getSupportFragmentManager();
                    EditorFactory editorFactory = dialog.getEditorFactory();
                    Fragment target = dialog.getTargetFragment();
                    Context appContext = dialog.getContext().getApplicationContext();
                    DataManager dataManager = dialog.getDataManager();
                    // An empty collection leads to mark spam, and a non-empty one to the address
                    // book dialog that lists the emails.
                    if (emails.isEmpty()) {
                        final ContentFeature mailActionFeature = ContentFeature.MAIL_ACTION_DIALOG;
                        ContentFeature.MailActionOption mailActionOption = new ContentFeature.MailActionOption(appContext, editorFactory.hasNewsletters());

                        boolean showMarkSpamCompleteDialog = dataManager.isFeatureEnabled(mailActionFeature, mailActionOption);
                        // The complete dialog needs both the showRemoveDialog option and the
                        // MAIL_ACTION_DIALOG feature, checked against whether the factory has
                        // newsletters. For example, with showRemoveDialog false, startMarkSpam
                        // always runs.
                        if (mShowRemoveDialog && showMarkSpamCompleteDialog) {
                            showMarkSpamComplete(appContext, fragmentManager, target, editorFactory);
                        } else {
                            startMarkSpam(fragmentManager, target, editorFactory);
                        }
                    } else {
                        showAddressBookDialog(appContext.getResources(), emails, fragmentManager, target, editorFactory);
                    }
                }
            };
        }

        private void startMarkSpam(FragmentManager fragmentManager, Fragment target, EditorFactory editFactory) {
            // Runs mark spam with the undo provider and listener captured in this event. MARK_SPAM
            // is used as both the target request code and the builder request code.
            new MarkSpamBuilder.MarkSpamBuilderStep()
                    .fragmentManager(fragmentManager)
                    .targetFragment(target, RequestCode.MARK_SPAM)
                    .editorFactory(editFactory)
                    .undoStringProvider(mProvider)
                    .undoPreparedListener(mListener)
                    .requestCode(RequestCode.MARK_SPAM)
                    .build()
                    .execute();
        }

        private void showMarkSpamComplete(Context context, FragmentManager fragmentManager, Fragment target, EditorFactory editFactory) {
            Configuration configuration = ConfigurationRepository.from(context).getConfiguration();
            // The operation dialog gets the edit operation plus the dialog config and variant from
            // the current configuration. Its target request code comes from EntityAction.SPAM for
            // the factory's entity.
            OperationDialog dialog = OperationDialog.newInstance(
                    new EditOperationFactory(editFactory).create(),
                    configuration.getMarkSpamCompleteDialogConfig(),
                    configuration.getMarkSpamCompleteDialogVariant());
            dialog.setTarget(target, EntityAction.SPAM.getCode(editFactory.getEntity()));
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of losing the transaction if that state is restored.
            fragmentManager.beginTransaction().add(dialog, "MarkSpamComplete").commitAllowingStateLoss();
        }

        private void showAddressBookDialog(Resources resources, Collection<String> emails, FragmentManager fragmentManager, Fragment target, EditorFactory editFactory) {
            String accounts = TextUtils.join(ACCOUNT_SEPARATOR, emails);
            String message = resources.getString(R.string.email_in_addressbook, accounts);
            MarkSpamAddressBookDialog dialog = MarkSpamAddressBookDialog.newInstance(message, editFactory);
            dialog.setTarget(target, RequestCode.MARK_SPAM_ADDRESS_BOOK);
            // It shares the tag "MarkSpamComplete" with the complete dialog, so the two cannot be
            // told apart by tag.
            fragmentManager.beginTransaction().add(dialog, "MarkSpamComplete").commitAllowingStateLoss();
        }
    }

    private void dismissProgressDialog() {
        log.d("dismissProgressDialog");
        // The spinner is looked up by tag rather than through the field, so one added before
        // recreation is also found. The field is reset only when a spinner is found.
        Fragment found = getFragmentManager().findFragmentByTag("tag_selsec_emails_spinner");
        if (found != null) {
            ((ProgressDialogFragment) found).dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    private void handleProgress(GetEmailsInAddressbookCmd.ProgressData progress) {
        // Only NEED_SHOW_PROGRESS has any effect, and no spinner is added while one is already
        // held in the field.
        if (progress.equals(GetEmailsInAddressbookCmd.ProgressData.NEED_SHOW_PROGRESS)) {
            if (progressDialog == null) {
                showProgressDialog();
            }
        }
    }

    private void showProgressDialog() {
        log.d("showProgressDialog");
        String message = (String) getResources().getText(R.string.loading_progress);
        progressDialog = ProgressDialogFragment.newInstance(message);
        // The spinner reports to this dialog's target fragment under CANCEL_LOADING, not to this
        // dialog.
        progressDialog.setTargetFragment(getTargetFragment(), RequestCode.CANCEL_LOADING.id());
        getFragmentManager().beginTransaction().add(progressDialog, "tag_selsec_emails_spinner").commitAllowingStateLoss();
    }
}
