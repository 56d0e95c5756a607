/*
 * Runs a mailbox search as a mail-items event: the search object is the container id, and
 * SearchParams adds whether local results are included. The use case comes from the data manager's
 * search use case. When onAccess runs, the receiver, which must be a SearchMailboxFragment, is
 * told through onSearchAccess.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.items.list.MessageItemsProvider;
import ru.pelraro.logic.usecase.MailItemsUseCase;
import ru.pelraro.ui.fragments.mailbox.EventBoundFragment;
import ru.pelraro.ui.fragments.mailbox.SearchMailboxFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchMessagesEvent")
public class SearchMessagesEvent extends ConcreteMailItemsEvent<MailMessage, MailboxSearch> {

    private static final long serialVersionUID = 9079883165758072512L;

    public SearchMessagesEvent(EventBoundFragment owner, SearchParams params) {
        super(owner, params, new MessageItemsProvider());
    }

    /**
     * getParams() is typed as plain Params, so it is cast to SearchParams to read the local-result
     * flag; the constructor accepts only SearchParams, which keeps the cast valid.
     */
    @Override
    protected MailItemsUseCase<MailboxSearch, ContentResult<MailMessage>> createUseCase(AccessHolder accessHolder, DataManager dataManager) {
        return dataManager.getSearchMessagesUseCase(accessHolder, getParams().getContainerId(),
                getParams().isMetaThreadAllowed(), ((SearchParams) getParams()).isWithLocalResult());
    }

    @Override
    protected void onAccess(@NonNull EventBoundFragment owner) {
        super.onAccess(owner);
        SearchMailboxFragment fragment = (SearchMailboxFragment) getReceiver();
        if (fragment != null) {
            fragment.onSearchAccess();
        }
    }

    public static class SearchParams extends MailItemsEvent.Params<MailboxSearch> {

        private static final long serialVersionUID = -520245430133840381L;
        private final boolean mWithLocalResult;

        public SearchParams(MailboxSearch containerId, boolean isMetaThreadAllowed, boolean isWithLocalResult) {
            super(containerId, isMetaThreadAllowed);
            mWithLocalResult = isWithLocalResult;
        }

        public boolean isWithLocalResult() {
            return mWithLocalResult;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof SearchParams))
                return false;
            if (!super.equals(o))
                return false;
            SearchParams that = (SearchParams) o;
            // The type check, then the parent's container and meta-thread comparison, then the
            // local-result flag must all pass.
            return mWithLocalResult == that.mWithLocalResult;
        }

        @Override
        public int hashCode() {
            // Mixes the parent's hash with the local-result flag, matching the fields equals
            // compares.
            return Objects.hash(super.hashCode(), mWithLocalResult);
        }
    }
}
