/*
 * The contract a list screen drives: it sets its listener, starts, asks for more with the last
 * visible position, reloads on demand and cancels when done. The implementation answers through
 * the listener's seven callbacks.
 */
package ru.pelraro.logic.usecase;

import ru.pelraro.logic.content.ContentErrorInfo;
import ru.pelraro.logic.content.RefreshResult;

/**
 * Keeps a mail list of a container up to date for its screen: shows what is stored, brings news from
 * the server, loads further pages as the user scrolls and follows changes of the stored mail.
 */
public interface MailItemsUseCase<ID, R> {

    void setListener(Listener<R> listener);

    void start();

    /**
     * The position is the index of the last row on screen.
     */
    void loadMore(int lastVisibleItemPosition);

    void reload();

    void cancel();

    /** What the list's screen is told. */
    interface Listener<R> {
        void onCounterChanged(long count);

        void onItemsLoaded(R data);

        void onError(ContentErrorInfo contentErrorInfo);

        void onRefreshing(boolean refreshing);

        void onRefreshResult(RefreshResult refreshResult);

        void onDataChanged();

        void onMoreAvailable(boolean moreAvailable);
    }
}
