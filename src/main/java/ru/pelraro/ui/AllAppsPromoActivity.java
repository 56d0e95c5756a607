/*
 * Lists the appwall banners of one ad slot by title and passes taps on to the ads manager. The
 * slot and title come from the launching intent, and the list is set as the content at once but
 * only filled when loadAppwall's result is observed on the main thread.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.ads.AdsManager;
import ru.pelraro.logic.ads.AdsManagerProvider;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandContext;

/** The partner apps of an ad slot, under the title of the drawer row that opened them; a tap opens the app. */
public class AllAppsPromoActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("extra_title"));
        // When the intent has no slot extra, slot 0 is used.
        final int slot = getIntent().getIntExtra("extra_slot", 0);
        final AdsManager ads = AdsManagerProvider.get(this);
        final ListView list = new ListView(this);
        setContentView(list);
        // The result is observed on the main thread, so the adapter and click listener can be set
        // on the views directly.
        ads.loadAppwall(slot).observe(CommandContext.mainThread(), new Command2.CommandCallback<List<NativeAppwallBanner>>() {
            @Override
            public void onDone(final List<NativeAppwallBanner> banners) {
                List<String> titles = new ArrayList<>();
                for (NativeAppwallBanner banner : banners) {
                    titles.add(banner.getTitle());
                }
                list.setAdapter(new ArrayAdapter<>(AllAppsPromoActivity.this, android.R.layout.simple_list_item_1, titles));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions map straight to banners because the titles were built in the
                        // same order from the same list.
                        ads.handleBannerClick(slot, banners.get(position));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onCancelled() {
            }
        });
    }
}
