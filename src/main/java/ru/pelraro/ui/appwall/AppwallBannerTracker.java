/*
 * Reports appwall banner clicks from the folder list as analytics events. Each click arrives with
 * the banner, its position and its slot, and becomes one event whose parameters keep that
 * insertion order.
 */
package ru.pelraro.ui.appwall;

import android.content.Context;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.ui.appwall.folderlist.FolderListView;

public class AppwallBannerTracker implements FolderListView.AppwallBannerListener {

    private final Context context;

    public AppwallBannerTracker(Context context) {
        this.context = context;
    }

    @Analytics
    @Override
    public void onBannerClick(NativeAppwallBanner banner, int position, int slot) {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("App_Click"));
        params.put("App_name", String.valueOf(banner.getTitle()));
        params.put("adPosition", String.valueOf(position));
        params.put("slot", String.valueOf(slot));
        // The event is sent only when the context is not AnalyticsAware. With an AnalyticsAware
        // context the click is dropped.
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).trackEvent("FolderList_Action", params);
        }
    }

    public Context getContext() {
        return context;
    }
}
