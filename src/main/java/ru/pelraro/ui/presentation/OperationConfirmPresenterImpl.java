/*
 * Presenter for a confirmation screen of a bulk mail edit: it loads sender names and message
 * counts for the selected mails and threads, then runs the edit when the user answers. Each data
 * request is wrapped in a PresenterAccessEvent and run through the AccessorComponent. The event's
 * access method calls the shared CommonDataManager with the event itself as callback, and
 * getCallHandler routes the results back into the presenter, which forwards them to the View.
 * Through MailboxPlate, the presenter also exposes the accessor and the error delegate.
 */
package ru.pelraro.ui.presentation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.ErrorDelegate;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperation;
import ru.pelraro.lifecycle.AccessorComponent;
import ru.pelraro.ui.fragments.mailbox.MailboxPlate;
import ru.pelraro.ui.fragments.mailbox.PresenterAccessEvent;

public class OperationConfirmPresenterImpl implements MailboxPlate, OperationConfirmPresenter {

    private final OperationConfirmPresenter.View view;
    /**
     * Runs every event built here; getAccessor returns this same instance.
     */
    private final AccessorComponent eventBus;
    private final ErrorDelegate callback;
    private final EditOperation operation;
    /**
     * Forwarded unchanged to countMessages and to edit, so both calls see the same flag.
     */
    private final boolean newslettersOnly;
    private final CommonDataManager dataManager;

    public OperationConfirmPresenterImpl(CommonDataManager commonDataManager, OperationConfirmPresenter.View view,
                                         EditOperation operation,
                                         AccessorComponent eventBus,
                                         ErrorDelegate callback,
                                         boolean newslettersOnly) {
        this.dataManager = commonDataManager;
        this.view = view;
        this.operation = operation;
        this.eventBus = eventBus;
        this.callback = callback;
        this.newslettersOnly = newslettersOnly;
    }

    @Nullable
    @Override
    public ErrorDelegate getErrorDelegate() {
        return callback;
    }

    @NonNull
    @Override
    public AccessorComponent getAccessor() {
        return eventBus;
    }

    /**
     * Kept private; the events reach the data manager through this accessor on their owner.
     */
    private CommonDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public void loadData() {
        // Both requests use the same EditorFactory. Each has its own callback that shows its
        // result and hides its own loader.
        eventBus.runEvent(new GetSenderNamesEvent(this, operation.getEditorFactory()));
        eventBus.runEvent(new CountMessagesEvent(this, operation.getEditorFactory(), newslettersOnly));
    }

    /**
     * Private view forwarders; each one is called only from a single event callback below.
     */
    private void showSenderNames(String[] senderNames) {
        view.showSenderNames(senderNames);
    }

    private void hideSenderNamesLoader() {
        view.hideSenderNamesLoader();
    }

    private void showMessagesCount(int messagesCount, int threadsCount) {
        view.showMessagesCount(messagesCount, threadsCount);
    }

    private void hideCountLoader() {
        view.hideCountLoader();
    }

    @Override
    public void confirm(boolean confirmed) {
        // The edit event is dispatched whatever the answer. The data manager edit call below runs
        // only when confirmed is true, using the mail and thread ids from the same EditorFactory.
        eventBus.runEvent(new EditOperationEvent(this, operation));
        if (confirmed) {
            getDataManager().edit(operation.getEditorFactory().getMailsIds(),
                    operation.getEditorFactory().getThreadsIds(), newslettersOnly);
        }
    }

    @Override
    public void cancel() {
        // Only closes the view; no event is dispatched.
        view.close();
    }

    private void hideOperationLoader() {
        view.hideOperationLoader();
    }

    /**
     * Runs the EditOperation against the owner's data manager; when it completes, the operation
     * loader is hidden.
     */
    private static class EditOperationEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.EditCallback> {

        private static final long serialVersionUID = 4174572970421544716L;
        private final EditOperation mOperation;

        private EditOperationEvent(OperationConfirmPresenterImpl ownerPresenter, EditOperation operation) {
            super(ownerPresenter);
            mOperation = operation;
        }

        @Override
        public void access(AccessHolder accessHolder) throws AccessibilityException {
            // The event itself is passed as the callback argument, alongside the access holder.
            mOperation.execute(getOwnerOrThrow().getDataManager(), this, accessHolder);
        }

        @NonNull
        @Override
        protected DataManager.EditCallback getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            // The anonymous callback captures the presenter passed in by the base event.
            return new DataManager.EditCallback() {
                @Override
                public void onCompleted() {
                    presenter.hideOperationLoader();
                }
            };
        }
    }

    /**
     * Counts messages and threads for the selected ids. onCountLoaded shows both numbers, and
     * onFinished hides the count loader.
     */
    private static class CountMessagesEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.CountCallback> {
        private static final long serialVersionUID = 4174572970421544716L;
        private final EditorFactory mEditorFactory;
        private final boolean mIsNewslettersOnly;

        private CountMessagesEvent(OperationConfirmPresenterImpl ownerPresenter, EditorFactory editorFactory, boolean isNewslettersOnly) {
            super(ownerPresenter);
            mIsNewslettersOnly = isNewslettersOnly;
            mEditorFactory = editorFactory;
        }

        @Override
        public void access(AccessHolder accessHolder) throws AccessibilityException {
            // Uses the flag captured when the event was built, so the event carries its own copy
            // rather than reading the presenter.
            getOwnerOrThrow().getDataManager().countMessages(accessHolder, mEditorFactory.getMailsIds(), mEditorFactory.getThreadsIds(), mIsNewslettersOnly, this);
        }

        @NonNull
        @Override
        protected DataManager.CountCallback getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            return new DataManager.CountCallback() {
                @Override
                public void onCountLoaded(int messagesCount, int threadsCount) {
                    presenter.showMessagesCount(messagesCount, threadsCount);
                }

                @Override
                public void onFinished() {
                    presenter.hideCountLoader();
                }
            };
        }
    }

    /**
     * Fetches sender names for the selected mails and threads. onSenderNamesLoaded hands the array
     * to the view, and onFinished hides its loader.
     */
    private static class GetSenderNamesEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.SenderNamesCallback> {
        private static final long serialVersionUID = 4174572970421544716L;
        private final EditorFactory mEditorFactory;

        private GetSenderNamesEvent(OperationConfirmPresenterImpl ownerPresenter, EditorFactory editorFactory) {
            super(ownerPresenter);
            mEditorFactory = editorFactory;
        }

        @Override
        public void access(AccessHolder accessHolder) throws AccessibilityException {
            getOwnerOrThrow().getDataManager().getSenderNames(accessHolder, mEditorFactory.getMailsIds(), mEditorFactory.getThreadsIds(), this);
        }

        @NonNull
        @Override
        protected DataManager.SenderNamesCallback getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            return new DataManager.SenderNamesCallback() {
                @Override
                public void onSenderNamesLoaded(String[] senderNames) {
                    presenter.showSenderNames(senderNames);
                }

                @Override
                public void onFinished() {
                    presenter.hideSenderNamesLoader();
                }
            };

        }
    }


}
