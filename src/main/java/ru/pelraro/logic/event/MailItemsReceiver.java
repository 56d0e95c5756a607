/*
 * Defines the calls a list's access makes on its screen: the items of type R, the counter, errors,
 * the refresh state and result, data changes, and whether more items can be loaded.
 */
package ru.pelraro.logic.event;

import ru.pelraro.logic.content.ContentErrorInfo;
import ru.pelraro.logic.content.RefreshResult;

/** The screen of a mail list, as the list's access tells it what happens to the list. */
public interface MailItemsReceiver<R> extends ItemsEventSource<R> {

    void onItemsLoaded(R items);

    void onCounterChanged(long count);

    void onError(ContentErrorInfo contentErrorInfo);

    void onRefreshing(boolean refreshing);

    void onRefreshResult(RefreshResult refreshResult);

    void onDataChanged();

    void onMoreAvailable(boolean moreAvailable);
}
