package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.ItemsEventSource;
import ru.pelraro.logic.folders.ItemsLoadCallback;
import ru.pelraro.logic.folders.ThreadMailItemsController;
import ru.pelraro.ui.readmail.ReadActivity;

/** The letters of a thread, newest first; a tap on one opens it in the reading screen. */
public class ThreadFragment extends EventBoundFragment<ItemsEventSource> implements OnMailItemSelectedListener,
        ItemsLoadCallback<ContentResult<MailMessage>> {

    static final String EXTRA_THREAD_ID = "thread_id";

    private final EditModeController editModeController = new EditModeController();
    private ThreadMailItemsController controller;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mails_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        controller = new ThreadMailItemsController(this, (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout), this, this,
                editModeController, getThread(), activity instanceof MailboxActionListener ? (MailboxActionListener) activity : null);
        controller.start();
        if (activity instanceof ReadActivity && ((ReadActivity) activity).getThreadInfo() != null) {
            activity.setTitle(((ReadActivity) activity).getThreadInfo().getSubject());
        }
    }

    /** The thread the screen was started with, or one made of the thread's id. */
    private MailThreadRepresentation getThread() {
        String threadId = getArguments().getString(EXTRA_THREAD_ID);
        MailThreadRepresentation started = getActivity() instanceof ReadActivity ? ((ReadActivity) getActivity()).getThreadInfo() : null;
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
        MailMessage message = controller.getAdapter().getItemAt(currentSelect);
        if (message != null && getActivity() instanceof ReadActivity) {
            ((ReadActivity) getActivity()).openMail(controller.getHeaderInfo(message));
        }
    }

    @Override
    public void onItemsSelected(boolean hasSelected) {
    }
}
