/*
 * Every receiver callback except onDataChanged is passed on unchanged to the controller. The
 * listener has no logic of its own, so the controller decides what the list does on each event.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.ContentErrorInfo;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.event.MailItemsReceiver;
import ru.pelraro.logic.folders.BaseMailItemsController;

/** Hands what a list's access tells to the list's controller. */
public class ItemsEventListener<R> implements MailItemsReceiver<R> {

    private final BaseMailItemsController<?, R, ?> controller;

    public ItemsEventListener(BaseMailItemsController<?, R, ?> controller) {
        this.controller = controller;
    }

    @Override
    public void onItemsLoaded(R items) {
        controller.onItemsLoaded(items);
    }

    @Override
    public void onCounterChanged(long count) {
        controller.onCounterChanged(count);
    }

    @Override
    public void onError(ContentErrorInfo contentErrorInfo) {
        controller.onError(contentErrorInfo);
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        controller.onRefreshing(refreshing);
    }

    @Override
    public void onRefreshResult(RefreshResult refreshResult) {
        controller.onRefreshResult(refreshResult);
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onMoreAvailable(boolean moreAvailable) {
        controller.onMoreAvailable(moreAvailable);
    }
}
