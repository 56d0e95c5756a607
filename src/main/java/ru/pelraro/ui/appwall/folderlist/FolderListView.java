/*
 * Contract for a folder list that shows appwall entries. The view receives appwall items, binds or
 * retitles single entries by position, exposes its ad source and refreshes. Nested callbacks cover
 * banner clicks and a host that takes the items, shows errors and reports whether it has items.
 */
package ru.pelraro.ui.appwall.folderlist;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.lifecycle.EventOwner;
import ru.pelraro.logic.ads.AdsManager;
import ru.pelraro.ui.fragments.adapter.Banner;
import ru.pelraro.ui.fragments.adapter.FolderEntry;

public interface FolderListView extends EventOwner<FolderListView> {

    boolean hasAppwall();

    void setAppwallItems(List<? extends FolderEntry> items);

    void bindItem(Banner appwallBanner, int position);

    void updateItem(int position, String title);

    AdsManager getFolderSource();

    void refresh();

    interface AppwallBannerListener {
        void onBannerClick(NativeAppwallBanner appwallBanner, int position, int slot);
    }

    interface FolderListCallbacks {

        void setAppwallItems(List<? extends FolderEntry> adapter);

        void showError(int resourceId, String title);

        boolean hasItems();
    }
}
