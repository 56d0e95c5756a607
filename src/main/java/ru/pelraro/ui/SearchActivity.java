/*
 * Hosts SearchMailsFragment and passes events to it. On first creation the fragment receives the
 * intent extras as arguments; on recreation it is picked up again in onAttachFragment. Activity
 * results, undo intents, search filters and date ranges are forwarded to it. The ToolbarManager
 * and its delegate are created lazily on first request, and most search-host callbacks are empty.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;
import ru.pelraro.ui.fragments.mailbox.SearchFilter;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.uikit.dialog.DateRangeDialog;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;
import ru.pelraro.uikit.toolbar.ToolbarManagerFactory;

public class SearchActivity extends BaseMailActivity implements ToolbarManagerOwner, MailboxActionListener, MailViewEventHandler, SearchToolbarHost, ToolbarVisibilityListener, DateRangeDialog.DialogListener {

    private SearchMailsFragment searchFragment;
    private ToolbarManager toolbarManager;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying extra_undo reach the fragment; others are dropped here.
        if (intent.hasExtra("extra_undo") && searchFragment != null) {
            searchFragment.handleIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_mails);
        // Added only on first creation; a restored fragment is reattached and caught in
        // onAttachFragment instead.
        if (savedInstanceState == null) {
            searchFragment = new SearchMailsFragment();
            Bundle fragmentArgs = buildFragmentArguments();
            searchFragment.setArguments(fragmentArgs);
            addFragment(R.id.fragment_container, searchFragment);
        }
    }

    @Override
    protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Result data goes to the fragment whatever the request or result code, once the parent
        // has handled it.
        passIntentToFragment(data);
    }

    private void passIntentToFragment(Intent data) {
        if (searchFragment != null) {
            searchFragment.handleIntent(data);
        }
    }

    private Bundle buildFragmentArguments() {
        Bundle arguments = new Bundle();
        // With no intent extras, the fragment gets an empty bundle.
        if (getIntent() != null && getIntent().getExtras() != null) {
            arguments.putAll(getIntent().getExtras());
        }
        return arguments;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SearchMailsFragment) {
            searchFragment = (SearchMailsFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // Relies on searchFragment being set by onCreate or onAttachFragment; the fragment gets
        // the first chance to consume back.
        if(!searchFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        finish();
    }

    @Override
    public void onGetMessageEvent(MailViewFragment.GetMessageEvent event) {
        handleGetMessageEvent(event, null);
    }

    @Override
    public void closeSearch() {
        finish();
    }

    @Override
    public int getToolbarMinHeight() {
        return getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    public boolean isSearchEnabled() {
        // Reads the extra exactly as named; it defaults to false when absent.
        return getIntent().getBooleanExtra("exta_use_arrow_as_nav_icon", false);
    }

    @Override
    public ToolbarManager getToolbarManager() {
        if (toolbarManager == null) {
            // Built once on first call from the fragment container and toolbar layout, so the
            // content view from onCreate must already be set for both views to be found.
            toolbarManager = ToolbarManagerFactory.create(findViewById(R.id.fragment_container), findViewById(R.id.toolbar_layout), BaseSettingsActivity.hasTabs(this));
        }
        return toolbarManager;
    }

    @Override
    public ToolbarManager.ToolbarDelegate getToolbarDelegate() {
        if (toolbarDelegate == null) {
            toolbarDelegate = new SearchToolbarCallback();
        }
        return toolbarDelegate;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    @Override
    public void onDateRangeSelected(Date dateFrom, Date dateTo) {
        if (searchFragment != null) searchFragment.setDateRange(dateFrom, dateTo);
    }

    /**
     * Created lazily by getToolbarDelegate.
     */
    ToolbarManager.ToolbarDelegate toolbarDelegate;

    public class SearchToolbarCallback extends ToolbarManager.ToolbarCallback {

        @Override
        public void onToolbarToggled(boolean b) {
            // Uses the toolbarManager field directly, so getToolbarManager must have run before a
            // toggle arrives; the same flag is passed as both setExpanded arguments.
            toolbarManager.setExpanded(b, b);
        }

    }

    @Override
    public void onSearchOpened() {

    }

    @Override
    public void onSearchDismissed() {

    }

    @Override
    public boolean onSearchCleared() {
        return false;
    }

    @Override
    public void onSearchQueryChanged(String query) {

    }

    /**
     * Returns true only when a fragment exists to take the filter.
     */
    @Override
    public boolean onSearchFilter(SearchFilter filter) {
        if (searchFragment != null) {
            searchFragment.applyFilter(filter);
            return true;
        }
        return false;
    }

    @Override
    public void onToolbarVisibilityChanged(boolean visible) {
        // Only becoming visible triggers expansion, with setExpanded(true, false); hiding is
        // ignored.
        if (visible) {
            getToolbarManager().setExpanded(true, false);
        }
    }
}
