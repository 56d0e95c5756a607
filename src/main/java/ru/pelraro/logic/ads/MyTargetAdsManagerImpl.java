/*
 * Implements AdsManager on top of server requests run through the located ArbiterContext.
 * loadAppwall and loadBanners map a request's status to its data list, or to an empty list when
 * the status is not OK. loadAds observes the app wall on the main thread and turns it into folder
 * entries for the callback, and statistics go to AdsStatisticsRequest.
 */
package ru.pelraro.logic.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.mail.R;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.data.cmd.server.AdsBannersRequest;
import ru.pelraro.data.cmd.server.AppwallRequest;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.ads.callbacks.AdsCallback;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.ui.fragments.adapter.Banner;
import ru.pelraro.ui.fragments.adapter.FolderEntry;
import ru.pelraro.utils.Locator;

/**
 * The ads of the app from the ad server: the app walls of the myTarget slots (the partner apps),
 * the folders' banners and the statistics calls. A request that fails gives no ads.
 */
public class MyTargetAdsManagerImpl implements AdsManager {

    private final Context context;

    public MyTargetAdsManagerImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns whichever AdsManager the Locator holds, which need not be this class.
     */
    public static AdsManager from(Context context) {
        return AdsManagerProvider.get(context);
    }

    @Override
    public void loadAds(final int slot, final DataManager.AccessCallback<AdsCallback> callback) {
        loadAppwall(slot).observe(CommandContext.mainThread(), new Command2.CommandCallback<List<NativeAppwallBanner>>() {
            @Override
            public void onDone(List<NativeAppwallBanner> banners) {
                // No banners give null rather than an empty list. Three banners give four entries,
                // the last being the slot's all-apps entry.
                final List<FolderEntry> entries = banners.isEmpty() ? null : new ArrayList<FolderEntry>();
                for (NativeAppwallBanner banner : banners) {
                    entries.add(new Banner(slot, banner));
                }
                if (entries != null) {
                    entries.add(new FolderEntry(slot, context.getString(R.string.appwall_all_apps)));
                }
                callback.handle(new DataManager.Call<AdsCallback>() {
                    @Override
                    public void call(AdsCallback adsCallback) {
                        adsCallback.onAdsLoaded(entries);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // A failed request counts as an empty wall, so the callback gets null.
                onDone(Collections.<NativeAppwallBanner>emptyList());
            }

            // A cancelled load never calls the callback.
            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void handleBannerClick(int slot, NativeAppwallBanner banner) {
        // The context is the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an
        // activity from it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public Command2<List<NativeAppwallBanner>> loadAppwall(int slot) {
        return dataOf(new AppwallRequest(context, new AppwallRequest.Params(slot)).execute(arbiter()));
    }

    @Override
    public Command2<List<AdsProvider>> loadBanners(long folderId) {
        // The banners are asked for with the login CommonDataManager currently gives.
        String login = CommonDataManager.from(context).getLogin();
        return dataOf(new AdsBannersRequest(context, new AdsBannersRequest.Params(login, folderId)).execute(arbiter()));
    }

    @Override
    public AdsStatisticsRequest forStatistics(Collection<AdsStatistic> statistics) {
        return new AdsStatisticsRequest(statistics);
    }

    private ArbiterContext arbiter() {
        return Locator.locate(context, ArbiterContext.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> Command2<List<T>> dataOf(Command2<CommandStatus<?>> request) {
        return request.map(new Command2.ResultMapper<CommandStatus<?>, List<T>>() {
            @Override
            public List<T> map(CommandStatus<?> status) {
                // The data is cast to List<T> without a check. A status that is not OK gives an
                // empty list rather than an error, so to callers a failure looks like no ads.
                return NetworkCommand.statusOK(status) ? (List<T>) status.getData() : Collections.<T>emptyList();
            }
        });
    }
}
