/*
 * The ads contract. loadAds delivers app-wall entries through a callback, while loadAppwall and
 * loadBanners return commands for the raw data. handleBannerClick opens a partner app, and
 * forStatistics builds a request that reports statistics URLs.
 */
package ru.pelraro.logic.ads;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.ads.callbacks.AdsCallback;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.mailbox.cmd.Command2;

/**
 * The ads of the app: the partner apps of an ad slot that the drawer shows, the banners of a
 * folder's list, and the statistics that ads and plates report.
 */
public interface AdsManager {

    /** The app wall of the slot: its partner apps, then the entry that lists them all; null when it has none. */
    void loadAds(int slot, DataManager.AccessCallback<AdsCallback> callback);

    /** Opens the partner app of the banner. */
    void handleBannerClick(int slot, NativeAppwallBanner banner);

    /** The partner apps of the slot. */
    Command2<List<NativeAppwallBanner>> loadAppwall(int slot);

    /** The banners of the folder's list, in the order they are tried. */
    Command2<List<AdsProvider>> loadBanners(long folderId);

    /**
     * The returned request starts with only the click statistics prepared; call prepareAll before
     * send to report all of them.
     */
    AdsStatisticsRequest forStatistics(Collection<AdsStatistic> statistics);
}
