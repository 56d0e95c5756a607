/*
 * Callbacks from a search toolbar to its host, plus the host's answers on whether search is
 * enabled and on the toolbar's minimum height.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.mailbox.SearchFilter;

/** The screen that holds a search toolbar: told what the user does with the search. */
public interface SearchToolbarHost {

    void closeSearch();

    int getToolbarMinHeight();

    boolean isSearchEnabled();

    void onSearchOpened();

    void onSearchDismissed();

    /** True when the host handled the clearing of the query. */
    boolean onSearchCleared();

    void onSearchQueryChanged(String query);

    /** True when the host applied the filter. */
    boolean onSearchFilter(SearchFilter filter);
}
