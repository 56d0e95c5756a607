/*
 * Each action maps to one event name, and refreshing and showing the folders send the same one.
 * Every event carries the number of items in the drawer's adapter under "apps".
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.ErrorDelegate;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.FolderItemsAdapter;

/** Reports what the user does in the folders drawer. */
public class FoldersAnalytic {

    private final Context context;
    private final FolderItemsAdapter itemsAdapter;

    public FoldersAnalytic(Context context, FolderItemsAdapter itemsAdapter, CommonDataManager dataManager, ErrorDelegate errorDelegate) {
        this.context = context;
        this.itemsAdapter = itemsAdapter;
    }

    public void onRefresh() {
        track("FolderList_View");
    }

    public void onFoldersShown() {
        track("FolderList_View");
    }

    public void onFolderCleared() {
        track("FolderList_Clean_Action");
    }

    public void onBinCleared() {
        track("FolderList_Clean_Trash_Action");
    }

    public void onSpamCleared() {
        track("FolderList_Clean_Spam_Action");
    }

    @Analytics
    private void track(String event) {
        Map<String, String> params = new LinkedHashMap<>();
        // The adapter's count at the moment of the event, as text.
        params.put("apps", String.valueOf(itemsAdapter.getCount()));
        // Nothing is sent from here when the context is AnalyticsAware; any other context sends
        // the event through its tracker.
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).trackEvent(event, params);
        }
    }
}
