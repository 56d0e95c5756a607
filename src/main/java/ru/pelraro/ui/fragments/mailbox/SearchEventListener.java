/*
 * Adds the search hook to the items listener: onSearchAccess switches on the loading row of the
 * controller's adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.folders.BaseMailItemsController;

/** Hands a search's results to its list's controller; the list shows it loads once the search may run. */
public class SearchEventListener<R> extends ItemsEventListener<R> implements SearchMailboxFragment {

    private final BaseMailItemsController<?, R, ?> controller;

    public SearchEventListener(BaseMailItemsController<?, R, ?> controller) {
        super(controller);
        // Kept here as well as in the superclass so onSearchAccess can reach the adapter.
        this.controller = controller;
    }

    @Override
    public void onSearchAccess() {
        controller.getRecyclerAdapter().setLoadingVisible(true);
    }
}
