/*
 * Loads a list of mail items for a fragment: each event holds its container params, obtains a
 * MailItemsUseCase through its parent, starts it in access(), and forwards loadMore, refresh and
 * stop to it. A listener made per owner relays each use-case callback to the receiver the owning
 * fragment exposes through getEventSource, with loaded data going through the subclass's
 * updateList. Losing access to the current folder clears the list, and cancellation cancels the
 * use case and opens ClearTaskActivity.
 */
package ru.pelraro.logic.event;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.CheckForNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentErrorInfo;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.items.list.ListCallback;
import ru.pelraro.logic.items.ReceiverWrapper;
import ru.pelraro.logic.usecase.MailItemsUseCase;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailItemsEvent")
public abstract class MailItemsEvent<T extends ContentItem<?>, ID extends Serializable, R> extends FragmentUseCaseEvent<EventBoundFragment, MailItemsUseCase.Listener<R>, MailItemsUseCase<ID, R>> {

    private static final long serialVersionUID = 4302815229560230892L;
    private final Params<ID> mParams;

    public MailItemsEvent(EventBoundFragment owner, Params<ID> params, ListCallback<R> receiver) {
        // The receiver callback is wrapped in a ReceiverWrapper before the parent stores it.
        super(owner, new ReceiverWrapper<>(receiver));
        mParams = params;
    }

    @Override
    public void access(AccessHolder accessHolder) throws AccessibilityException {
        // The parent's access runs first; if it throws AccessibilityException the use case is not
        // started, and when getUseCase() is null nothing starts either.
        super.access(accessHolder);
        MailItemsUseCase useCase = getUseCase();
        if (useCase != null) {
            useCase.start();
        }
    }

    /**
     * The position goes unchanged to the use case; without a use case the call does nothing.
     */
    public void loadMore(int lastVisibleItemPosition) {
        MailItemsUseCase useCase = getUseCase();
        if (useCase != null) {
            useCase.loadMore(lastVisibleItemPosition);
        }
    }

    /** The list is shown no more: its use case stops, and the list's next showing makes a new event. */
    public void stop() {
        MailItemsUseCase useCase = getUseCase();
        if (useCase != null) {
            useCase.cancel();
        }
        onEventComplete();
    }

    public void refresh() {
        MailItemsUseCase useCase = getUseCase();
        if (useCase != null) {
            useCase.reload();
        }
    }

    protected Params<ID> getParams() {
        return mParams;
    }

    @NonNull
    @Override
    protected MailItemsUseCase.Listener<R> createListener(@NonNull EventBoundFragment owner) {
        // Each callback looks the receiver up from the owner at call time instead of caching it,
        // so it reaches whatever receiver the owner exposes when the use case reports.
        return new MailItemsUseCase.Listener<R>() {
            @Override
            public void onCounterChanged(long count) {
                getReceiver(owner).onCounterChanged(count);
            }

            @Override
            public void onItemsLoaded(R data) {
                // Loaded data is not sent straight to the receiver: the subclass's updateList
                // decides how R is applied.
                updateList(getReceiver(owner), data);
            }

            @Override
            public void onError(ContentErrorInfo contentErrorInfo) {
                getReceiver(owner).onError(contentErrorInfo);
            }

            @Override
            public void onRefreshing(boolean refreshing) {
                getReceiver(owner).onRefreshing(refreshing);
            }

            @Override
            public void onRefreshResult(RefreshResult refreshResult) {
                getReceiver(owner).onRefreshResult(refreshResult);
            }

            @Override
            public void onDataChanged() {
                getReceiver(owner).onDataChanged();
            }

            @Override
            public void onMoreAvailable(boolean moreAvailable) {
                getReceiver(owner).onMoreAvailable(moreAvailable);
            }
        };
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack owner, MailBoxFolder newFolder) {
        super.onFolderAccessDenied(owner, newFolder);
        final MailItemsReceiver<R> callback = getReceiver();
        final CommonDataManager dataManager = getDataManager();
        // The list is cleared only when a receiver and a data manager both exist and the manager's
        // current folder id equals the denied folder's id; a denial for another folder leaves the
        // list as is.
        if (callback != null && dataManager != null && dataManager.getCurrentFolderId() == newFolder.getId()) {
            clearList(callback);
        }
    }

    @Override
    public boolean onCancelled() {
        EventBoundFragment fragment = getOwner();
        // Nothing happens unless the owner exists and is attached to its activity.
        if (fragment != null && fragment.isAdded()) {
            MailItemsUseCase useCase = getUseCase();
            if (useCase != null) {
                useCase.cancel();
            }
            // The host activity is cast to BaseMailActivity; the restart is skipped when there is
            // no activity or it already reports its task cleared.
            BaseMailActivity activity = (BaseMailActivity) fragment.getActivity();
            if (activity != null && !activity.isTaskCleared()) {
                // FLAG_ACTIVITY_CLEAR_TASK | FLAG_ACTIVITY_NEW_TASK: restart from a fresh task
                Intent startClearIntent = new Intent(activity, ClearTaskActivity.class);
                startClearIntent.addFlags(32768);
                startClearIntent.addFlags(268435456);
                activity.startActivity(startClearIntent);
                activity.finish();
            }
        }
        // Returns false on every path, whether or not the restart ran.
        return false;
    }

    @Nullable
    private EventBoundFragment<MailItemsReceiver<R>> getReceiverOwner() {
        EventBoundFragment fragment = getOwner();
        return fragment != null ? toReceiverOwner(fragment) : null;
    }

    // Unchecked: the owner is expected to hand out this event's receiver type
    private EventBoundFragment<MailItemsReceiver<R>> toReceiverOwner(@NonNull EventBoundFragment fragment) {
        return fragment;
    }

    @CheckForNull
    @Nullable
    protected MailItemsReceiver<R> getReceiver() {
        EventBoundFragment<MailItemsReceiver<R>> owner = getReceiverOwner();
        // Null when there is no owner; otherwise whatever the owner's getEventSource returns, so
        // callers must check it.
        return owner != null ? owner.getEventSource() : null;
    }

    @NonNull
    protected MailItemsReceiver<R> getReceiver(@NonNull EventBoundFragment owner) {
        // Non-null-owner variant used by the listener; the owner is cast through toReceiverOwner
        // without a check.
        return toReceiverOwner(owner).getEventSource();
    }

    /**
     * Subclasses empty the receiver's list here when access to the current folder is denied.
     */
    protected abstract void clearList(MailItemsReceiver<R> receiver);

    protected abstract void updateList(MailItemsReceiver<R> receiver, R data);

    /**
     * Identifies what an event lists: a container id (folder id, thread id or search) plus the
     * meta-thread flag.
     */
    public static class Params<ID> implements Serializable {
        private static final long serialVersionUID = 8859795584511865387L;
        private final ID containerId;
        private final boolean isMetaThreadAllowed;

        public Params(ID containerId, boolean isMetaThreadAllowed) {
            this.containerId = containerId;
            this.isMetaThreadAllowed = isMetaThreadAllowed;
        }

        public ID getContainerId() {
            return containerId;
        }

        public boolean isMetaThreadAllowed() {
            return isMetaThreadAllowed;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params params = (Params) o;
            // Equal when both the flag and the container id match, with Objects.equals allowing
            // null ids; e.g. Params(5L, true) equals another Params(5L, true) but not Params(5L,
            // false).
            return isMetaThreadAllowed == params.isMetaThreadAllowed &&
                    Objects.equals(containerId, params.containerId);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares.
            return Objects.hash(containerId, isMetaThreadAllowed);
        }
    }
}
