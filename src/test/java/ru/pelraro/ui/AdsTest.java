package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import ads.AdNetwork;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.my.mail.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;

/** Ads (ui 28): the ad network's banner in the message list and the partner apps of the app wall's slot. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        new AdNetwork(mail.server).banner("Fast VPN", "Private browsing", "https://vpn.example/")
                .partnerApp(app.getResources().getInteger(R.integer.appwall_slot), "Cloud", "https://cloud.example/");
        ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1_000);
    }

    @After
    public void stopServer() {
        mail.server.stop();
        ConnectionClassManager.getInstance().reset();
    }

    @Test
    public void bannerInTheListAndPartnerAppsOfTheSlot() {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewById(R.id.banner_title) != null;
        });
        assertEquals("Fast VPN", ((TextView) list.findViewById(R.id.banner_title)).getText().toString());
        ((View) list.findViewById(R.id.banner_title).getParent()).performClick();
        assertEquals("https://vpn.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // The drawer's "all apps" row opens the slot's partner apps (the drawer waits for the folders' presenter).
        Intent allApps = new Intent(app, AllAppsPromoActivity.class).putExtra("extra_slot", app.getResources().getInteger(R.integer.appwall_slot))
                .putExtra("extra_title", app.getString(R.string.appwall_all_apps));
        AllAppsPromoActivity wall = Robolectric.buildActivity(AllAppsPromoActivity.class, allApps).setup().get();
        ListView apps = (ListView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            return apps.getCount() == 1;
        });
        assertEquals("Cloud", apps.getItemAtPosition(0));
        apps.performItemClick(null, 0, 0);
        assertEquals("https://cloud.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
