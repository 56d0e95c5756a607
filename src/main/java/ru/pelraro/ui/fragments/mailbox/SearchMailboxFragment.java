/*
 * Single-callback interface, implemented by SearchEventListener to show its list's loading row.
 */
package ru.pelraro.ui.fragments.mailbox;

/** A screen of search results, told when its search may run. */
public interface SearchMailboxFragment {

    void onSearchAccess();
}
