/*
 * Checks the ad paths from server to screen. startServer registers on the mail server's ad network
 * a banner and a partner app for the slot in R.integer.appwall_slot. The tests then find them in
 * the message list, the all-apps screen and the folders drawer. A bandwidth sample is fed to the
 * shared ConnectionClassManager before each test and reset after, so samples don't carry over
 * between tests.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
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
import ru.pelraro.ui.fragments.adapter.Banner;
import ru.pelraro.ui.fragments.adapter.FolderEntry;

/** Ads: the ad network's banner in the message list and the partner apps of the app wall's slot. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        // The partner app is registered under the same resource value the tests later pass or
        // expect as extra_slot, so both sides stay in step if the resource changes.
        new AdNetwork(mail.server).banner("Fast VPN", "Private browsing", "https://vpn.example/")
                .partnerApp(app.getResources().getInteger(R.integer.appwall_slot), "Cloud", "https://cloud.example/");
        // The sample goes into ConnectionClassManager's singleton before any screen is built.
        // stopServer resets it because the state outlives the test.
        ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1_000);
    }

    @After
    public void stopServer() {
        mail.server.stop();
        ConnectionClassManager.getInstance().reset();
    }

    @Test
    public void bannerInTheListAndPartnerAppsOfTheSlot() {
        // Started as the launcher entry, while the other screens in these tests get an empty
        // intent or none.
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        // Each poll idles the looper, then measures and lays out the list at 480 by 800 again.
        // This gives newly loaded items, the banner among them, views that findViewById can reach.
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewById(R.id.banner_title) != null;
        });
        assertEquals("Fast VPN", ((TextView) list.findViewById(R.id.banner_title)).getText().toString());
        ((View) list.findViewById(R.id.banner_title).getParent()).performClick();
        assertEquals("https://vpn.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // The "all apps" screen lists the slot's partner apps; one opens on a click.
        Intent allApps = new Intent(app, AllAppsPromoActivity.class).putExtra("extra_slot", app.getResources().getInteger(R.integer.appwall_slot))
                .putExtra("extra_title", app.getString(R.string.appwall_all_apps));
        AllAppsPromoActivity wall = Robolectric.buildActivity(AllAppsPromoActivity.class, allApps).setup().get();
        // The wall's list is reached as the first child of android.R.id.content, the frame the
        // activity's layout is placed in.
        ListView apps = (ListView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            return apps.getCount() == 1;
        });
        assertEquals("Cloud", apps.getItemAtPosition(0));
        // The partner app's link is started through the application rather than the activity, so
        // the intent is read from the application's shadow.
        apps.performItemClick(null, 0, 0);
        assertEquals("https://cloud.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** The drawer shows the partner apps of the app wall's slot, and its row opens them all. */
    @Test
    public void drawerShowsTheAppWallOfTheSlot() {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        activity.findViewById(R.id.bottom_hamburger).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment drawer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folders_drawer");
        ListView list = drawer.getDialog().findViewById(R.id.folder_list);
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            // The drawer counts as ready when its last item is a FolderEntry, which also
            // guarantees a row exists above it to read.
            return list.getAdapter().getCount() > 0 && list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof FolderEntry;
        });
        int row = list.getAdapter().getCount() - 1;
        // The item just above the last row is the app-wall banner for the slot, titled after the
        // partner app registered in startServer.
        assertEquals("Cloud", ((Banner) list.getAdapter().getItem(row - 1)).getAppwallBanner().getTitle());
        // A real row view from getView is passed so the click listener gets the same arguments a
        // tap would give it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllAppsPromoActivity.class.getName(), wall.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the comparison unless the slot resource
        // itself is 0.
        assertEquals(app.getResources().getInteger(R.integer.appwall_slot), wall.getIntExtra("extra_slot", 0));
    }
}
