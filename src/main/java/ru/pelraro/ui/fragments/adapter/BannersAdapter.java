/*
 * Fetches the folder's banner providers asynchronously and keeps the first one of a type it can
 * draw, then binds it into a RecyclerView row for BannersAdapterWrapper. The load result arrives
 * on the main thread and runs the onChanged listener, so that listener must be set before the load
 * finishes or the first result goes unannounced. Binding reports SHOW once per provider and puts a
 * DFP view into the row for DFP providers. It also wires the row to send CLICK and open a link,
 * and the close button to drop the banner and tell the callbacks and the listener.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.ads.AdsManager;
import ru.pelraro.logic.ads.AdsManagerProvider;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

/**
 * The ad banner of a folder's list, while the user lets the app show ads: of the providers the ad
 * server gives for the folder, the first that the app shows itself (its own server's banners) or
 * through Google's (DFP). Showing it and tapping it call its statistics; a tap opens its link, the
 * close button takes it away.
 */
public class BannersAdapter {

    private final Activity activity;
    private final AdsManager ads;
    /**
     * Holds at most one provider, since the load keeps only the first match; closing the banner
     * empties it.
     */
    private final List<AdsProvider> banners = new ArrayList<>();
    /**
     * Providers whose SHOW has been sent, so rebinding a recycled row doesn't count the show
     * again; they are matched with AdsProvider's equals.
     */
    private final List<AdsProvider> shown = new ArrayList<>();
    private final AdapterItemBase adLoader = new AdRequestLoader();
    private BannerHolder.BannerCallbacks callbacks;
    private Runnable onChanged;

    public BannersAdapter(Context context, Activity activity, long folderId) {
        this.activity = activity;
        ads = AdsManagerProvider.get(context);
        // With ads turned off nothing is requested, and the count stays 0.
        if (BaseSettingsActivity.isAdsEnabled(context)) {
            ads.loadBanners(folderId).observe(CommandContext.mainThread(), new Command2.CommandCallback<List<AdsProvider>>() {
                @Override
                public void onDone(List<AdsProvider> providers) {
                    // Example: providers of another type, then DFP, then RB_SERVER, in that order,
                    // keep only the DFP one.
                    for (AdsProvider provider : providers) {
                        if (isShown(provider.getType())) {
                            banners.add(provider);
                            break;
                        }
                    }
                    // No change is announced when nothing matched.
                    if (onChanged != null && !banners.isEmpty()) {
                        onChanged.run();
                    }
                }

                // A failed or cancelled load leaves the folder without banners.
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onCancelled() {
                }
            });
        }
    }

    private static boolean isShown(AdsProvider.Type type) {
        return type == AdsProvider.Type.RB_SERVER || type == AdsProvider.Type.RB_SERVER_BIG || type == AdsProvider.Type.DFP;
    }

    public int getCount() {
        return banners.size();
    }

    public AdsProvider getItem(int position) {
        return banners.get(position);
    }

    /**
     * BannersAdapterWrapper sets this to refresh its items adapter.
     */
    void setOnChangedListener(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.mail_list_banner, parent, false)) {
        };
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AdsProvider banner = banners.get(position);
        View view = holder.itemView;
        TextView title = view.findViewById(R.id.banner_title);
        title.setText(banner.getTitle());
        title.setTextColor(banner.getSubjectTextColor());
        TextView description = view.findViewById(R.id.banner_description);
        description.setText(banner.getDescription());
        description.setTextColor(banner.getSnippetTextColor());
        TextView label = view.findViewById(R.id.banner_label);
        // Falls back to the app's own label when the provider gives none.
        label.setText(TextUtils.isEmpty(banner.getAdvertisingLabel()) ? activity.getString(R.string.banner_label) : banner.getAdvertisingLabel());
        TextView cta = view.findViewById(R.id.banner_cta);
        cta.setText(banner.getCtaTitle());
        // Shown only when the provider asks for it and gives a caption.
        cta.setVisibility(banner.getCtaVisible() && !TextUtils.isEmpty(banner.getCtaTitle()) ? View.VISIBLE : View.GONE);
        FrameLayout adView = view.findViewById(R.id.banner_ad_view);
        // Rows are recycled, so any DFP view from an earlier bind is removed before a new one may
        // be added.
        adView.removeAllViews();
        // Only DFP banners get an ad view; the app's own server banners show the text fields
        // alone.
        if (banner.getType() == AdsProvider.Type.DFP) {
            PublisherAdView publisherAdView = new PublisherAdView(activity);
            publisherAdView.setAdUnitId(banner.getPlacementId());
            publisherAdView.setAdSizes(AdSize.BANNER);
            adView.addView(publisherAdView);
            adLoader.load(publisherAdView, banner);
        }
        if (!shown.contains(banner)) {
            shown.add(banner);
            ads.forStatistics(banner.getStatistics()).prepare(AdsStatistic.ActionType.SHOW).send();
        }
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ads.forStatistics(banner.getStatistics()).prepare(AdsStatistic.ActionType.CLICK).send();
                open(banner);
            }
        };
        // The row and the call-to-action share one listener, and CLICK is sent before any link
        // opens.
        view.setOnClickListener(open);
        cta.setOnClickListener(open);
        view.findViewById(R.id.banner_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provider is removed by equals, and the callbacks get the position captured
                // when the row was bound.
                banners.remove(banner);
                if (callbacks != null) {
                    callbacks.onBannerClosed(position);
                }
                onChanged.run();
            }
        });
    }

    /** Its app's page when an app on the device opens the deep link, else the tracking link. */
    private void open(AdsProvider banner) {
        // Example: with an empty deep link and a tracking link, only the tracking link is tried;
        // if no app handles either link, nothing opens.
        for (String link : Arrays.asList(banner.getDeepLink(), banner.getTrackLink())) {
            if (TextUtils.isEmpty(link)) {
                continue;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                return;
            } catch (ActivityNotFoundException e) {
                // the next link
            }
        }
    }

    /**
     * Either attach replaces the callbacks set before, and detach clears them, so later closes
     * reach no callbacks.
     */
    public void attach(BannerHolder.BannerCallbacks callback) {
        this.callbacks = callback;
    }

    public void attach(BannerController controller) {
        this.callbacks = controller;
    }

    public void detach() {
        callbacks = null;
    }

    /** An activity that shows the banners of its lists. */
    public interface BannerCallbacks {
    }
}
