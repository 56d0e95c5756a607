/*
 * The thread to show comes from the arguments' id, reusing the reading activity's thread info when
 * it has the same id. A ThreadMailItemsController built in onActivityCreated loads its letters,
 * and taps open them in ReadActivity. Toolbar actions go through an ActionMenu to the
 * ActionListener methods, which wrap a flag or move in a ThreadActionEvent and hand it to the
 * access processor. The event calls the data manager, and on completion a move closes the
 * activity; the folder chooser for a plain move answers through onFragmentResult. The controller
 * exists only from onActivityCreated on, and getEventSource, refresh and the actions rely on it
 * being built.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.ItemsEventSource;
import ru.pelraro.logic.folders.ItemsLoadCallback;
import ru.pelraro.logic.folders.ThreadMailItemsController;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ResultDialogFragment;
import ru.pelraro.ui.fragments.ActionMenuInflater;
import ru.pelraro.ui.fragments.view.ActionListener;
import ru.pelraro.ui.fragments.view.ActionMenuFactory;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarStyleFactory;
import ru.pelraro.ui.readmail.ReadActivity;

/**
 * The letters of a thread, newest first; a tap on one opens it in the reading screen. The toolbar's
 * actions flag the thread's letters in its folder, or move them (to a folder chosen, the spam, the
 * archive or the trash) and close the screen.
 */
public class ThreadFragment extends EventBoundFragment<ItemsEventSource> implements OnMailItemSelectedListener,
        ItemsLoadCallback<ContentResult<MailMessage>>, ActionListener {

    /**
     * Argument key for the thread id; getThread requires it to be present.
     */
    static final String EXTRA_THREAD_ID = "thread_id";

    private final EditModeController editModeController = new EditModeController();
    private ThreadMailItemsController controller;
    /**
     * Built in onCreateOptionsMenu and null until then, which onOptionsItemSelected allows for.
     */
    private ActionMenu actionMenu;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mails_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // The controller needs the inflated view's refresh layout, so it is built here rather than
        // in onCreateView, and start begins its work.
        controller = new ThreadMailItemsController(this, (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout), this, this,
                editModeController, getThread(), activity instanceof MailboxActionListener ? (MailboxActionListener) activity : null);
        controller.start();
        // Without this the menu callbacks below are never called.
        setHasOptionsMenu(true);
        if (activity instanceof ReadActivity && ((ReadActivity) activity).getThreadInfo() != null) {
            activity.setTitle(((ReadActivity) activity).getThreadInfo().getSubject());
        }
    }

    /** The thread the screen was started with, or one made of the thread's id. */
    private MailThreadRepresentation getThread() {
        // Called anew by every action, so each event uses the activity's current thread info when
        // the ids match; otherwise the result carries only the id.
        String threadId = getArguments().getString(EXTRA_THREAD_ID);
        MailThreadRepresentation started = getActivity() instanceof ReadActivity ? ((ReadActivity) getActivity()).getThreadInfo() : null;
        // threadId is dereferenced here, so the arguments must hold EXTRA_THREAD_ID.
        if (started != null && threadId.equals(started.getMailThreadId())) {
            return started;
        }
        MailThread thread = new MailThread();
        thread.setId(threadId);
        MailThreadRepresentation representation = new MailThreadRepresentation();
        representation.setMailThread(thread);
        return representation;
    }

    @Override
    public void onDestroyView() {
        if (controller != null) {
            controller.release();
        }
        super.onDestroyView();
    }

    @Override
    public ItemsEventSource getEventSource() {
        // Assumes onActivityCreated has run; unlike the search screen, there is no null fallback.
        return controller.getItemsEventSource();
    }

    public ThreadMailItemsController getController() {
        return controller;
    }

    @Override
    public void refresh() {
        controller.refresh();
    }

    @Override
    public void onItemsLoaded(ContentResult<MailMessage> items) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.empty_list).setVisibility(items.getItems().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCounterChanged(long count) {
    }

    @Override
    public void onSelectionChanged(int previousSelected, int currentSelect, @NonNull SelectionChangedReason reason, boolean itemExpanded) {
        // Any selection reason opens the letter, unlike the search screen, which opens only on a
        // click; this happens only inside ReadActivity.
        MailMessage message = controller.getAdapter().getItemAt(currentSelect);
        if (message != null && getActivity() instanceof ReadActivity) {
            ((ReadActivity) getActivity()).openMail(controller.getHeaderInfo(message));
        }
    }

    @Override
    public void onItemsSelected(boolean hasSelected) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A new ActionMenu is made on each menu creation from the data manager, this listener and
        // the current configuration.
        actionMenu = new ActionMenuFactory().create(CommonDataManager.from(getContext()), this,
                ConfigurationRepository.from(getContext()).getConfiguration(), false);
        new ActionMenuInflater(new ToolbarStyleFactory(getContext()).createStyle().getSecondaryStyle()).inflateMenu(actionMenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action menu gets the first chance; the superclass handles items it declines, or any
        // item before the menu exists.
        return actionMenu != null && actionMenu.performAction(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /** Flags the letters, or unflags them when all are flagged. */
    @Override
    public void onToggleFlagAction() {
        // flagged starts true and is ANDed with each letter: flags {yes, no} give false and send
        // FLAG, {yes, yes} give UNFLAG, and an empty list stays true and sends UNFLAG.
        boolean flagged = true;
        for (MailMessage message : controller.getAdapter().getItems()) {
            flagged &= message.isFlagged();
        }
        // The last argument is the target folder, unused for flags, so 0 is passed.
        getAccessProcessor().process(new ThreadActionEvent(this, getThread(), flagged ? ThreadActionEvent.Action.UNFLAG : ThreadActionEvent.Action.FLAG, 0));
    }

    @Override
    public void onMoveAction() {
        MailThreadRepresentation thread = getThread();
        // The chooser is given the login, its title and the thread's current folder, and replies
        // to onFragmentResult under MOVE_THREAD.
        ResultDialogFragment dialog = FoldersDialog.newInstance(CommonDataManager.from(getContext()).getLogin(), R.string.action_move_to_folder, thread.getFolderId());
        dialog.setResultTarget(this, RequestCode.MOVE_THREAD);
        // commitAllowingStateLoss lets the dialog be added even after the state was saved.
        getFragmentManager().beginTransaction().add(dialog, "move_thread").commitAllowingStateLoss();
    }

    @Override
    public void onFragmentResult(RequestCode from, int resultCode, Intent data) {
        super.onFragmentResult(from, resultCode, data);
        if (from == RequestCode.MOVE_THREAD && resultCode == Activity.RESULT_OK) {
            // Only an OK result moves; the chosen id comes from the folder_id extra, or 0 if
            // absent.
            getAccessProcessor().process(new ThreadActionEvent(this, getThread(), ThreadActionEvent.Action.MOVE, data.getLongExtra("folder_id", 0)));
        }
    }

    @Override
    public void onSpamAction() {
        // Spam, archive and delete are moves to fixed folders, so on completion they close the
        // screen like a chosen move.
        getAccessProcessor().process(new ThreadActionEvent(this, getThread(), ThreadActionEvent.Action.MOVE, MailBoxFolder.FOLDER_ID_SPAM));
    }

    @Override
    public void onArchiveAction() {
        getAccessProcessor().process(new ThreadActionEvent(this, getThread(), ThreadActionEvent.Action.MOVE, MailBoxFolder.FOLDER_ID_ARCHIVE));
    }

    @Override
    public void onDeleteAction() {
        getAccessProcessor().process(new ThreadActionEvent(this, getThread(), ThreadActionEvent.Action.MOVE, MailBoxFolder.FOLDER_ID_TRASH));
    }

    /** The thread's letters left its folder: the screen closes. */
    private void onThreadLeftFolder() {
        // The completion may arrive after the fragment has left its activity; then nothing closes.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** An action on the thread's letters in its folder: a flag, or a move to a folder. */
    private static class ThreadActionEvent extends FragmentAccessEvent<ThreadFragment, DataManager.EditCallback> {
        private static final long serialVersionUID = 5230482193746123541L;

        enum Action {
            FLAG, UNFLAG, MOVE
        }

        /**
         * The ids are copied from the thread when the event is made, so later changes to the
         * representation don't reach it.
         */
        private final long folderId;
        private final String threadId;
        private final Action action;
        /**
         * Read only for MOVE.
         */
        private final long toFolderId;

        ThreadActionEvent(ThreadFragment owner, MailThreadRepresentation thread, Action action, long toFolderId) {
            super(owner);
            this.folderId = thread.getFolderId();
            this.threadId = thread.getMailThreadId();
            this.action = action;
            this.toFolderId = toFolderId;
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            // The data manager takes an array of threads; this event always sends exactly one.
            String[] threads = {threadId};
            if (action == Action.MOVE) {
                // getDataManagerOrThrow may throw AccessibilityException, which access declares.
                getDataManagerOrThrow().moveThreads(holder, folderId, toFolderId, threads, this);
            } else {
                // FLAG passes true and UNFLAG false.
                getDataManagerOrThrow().flagThreads(holder, folderId, threads, action == Action.FLAG, this);
            }
        }

        @NonNull
        @Override
        protected DataManager.EditCallback getCallHandler(@NonNull final ThreadFragment owner) {
            return new DataManager.EditCallback() {
                @Override
                public void onCompleted() {
                    // The event is marked complete first; only a move then closes the screen,
                    // since the letters have left this folder, while a flag leaves it open.
                    onEventComplete();
                    if (action == Action.MOVE) {
                        owner.onThreadLeftFolder();
                    }
                }
            };
        }
    }
}
