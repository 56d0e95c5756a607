/*
 * Wraps an appwall banner as a drawer entry: FolderEntry gets the slot and the banner's title, and
 * getAppwallAd reads back FolderEntry's id.
 */
package ru.pelraro.ui.fragments.adapter;

import com.my.target.nativeads.banners.NativeAppwallBanner;

/** A row of the drawer's apps section that shows a partner app of an ad slot. */
public class Banner extends FolderEntry {

    private final NativeAppwallBanner appwallBanner;

    public Banner(int slot, NativeAppwallBanner appwallBanner) {
        super(slot, appwallBanner.getTitle());
        this.appwallBanner = appwallBanner;
    }

    public NativeAppwallBanner getAppwallBanner() {
        return appwallBanner;
    }

    public int getAppwallAd() {
        return getId();
    }
}
