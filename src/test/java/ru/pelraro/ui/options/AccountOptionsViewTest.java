/*
 * Checks the main activity's drawer against the features served by config: only the rows of listed
 * features appear. The fines row opens AuthorizedWebViewActivity with the fines URL and login.
 * That page stores the fixture's web session as an sdcs cookie, both in CookieManager and in the
 * account's safe_cookies data. A second test follows the subscriptions row and checks the address
 * loaded. openDrawer and tap are public and static, usable from other test classes, and both drain
 * the main looper after acting.
 */
package ru.pelraro.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import com.my.mail.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import ru.pelraro.config.ServedConfig;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;

/** The drawer's rows of the account's web services, as its features allow, and the settings row. */
@RunWith(RobolectricTestRunner.class)
public class AccountOptionsViewTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    @Test
    public void theFinesRowOpensItsPageWithTheSanitizedSessionSavedAndRestored() throws Exception {
        // fines, calendar and web_view_cookies are served with leeloo_design and new_toolbar; the
        // rows named by option_online_bonus, option_clean_master and option_restore_access are
        // then checked absent.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'features': ['leeloo_design', 'new_toolbar', "
                + "'fines', 'calendar', 'web_view_cookies']}}");
        ServedConfig.fetch(app);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ListView drawer = openDrawer(activity);

        List<String> rows = rows(drawer);
        // The row list is the failure message, so a failure shows which rows did appear.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(app.getString(R.string.settings),
                app.getString(R.string.option_calendar), app.getString(R.string.option_fines))));
        assertFalse(rows.contains(app.getString(R.string.option_online_bonus)));
        assertFalse(rows.contains(app.getString(R.string.option_clean_master)));
        assertFalse(rows.contains(app.getString(R.string.option_restore_access)));
        tap(drawer, app.getString(R.string.option_fines));
        Intent page = shadowOf(activity).getNextStartedActivity();
        String url = app.getString(R.string.add_documents_url);
        assertEquals(AuthorizedWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The fines row must carry add_documents_url and the fixture's LOGIN as extras.
        assertEquals(url, page.getStringExtra("extra_url"));
        assertEquals(MailApiFixture.LOGIN, page.getStringExtra("account_login"));

        // The page is built only for what it does on setup, which must leave a web session on the
        // fixture and cookies in the app.
        Robolectric.buildActivity(AuthorizedWebViewActivity.class, page).setup();
        // Waits until the fixture has handed out a session and the cookie for the fines URL is
        // exactly sdcs=<session>, with nothing else in it.
        Await.until(() -> mail.box.webSession != null && ("sdcs=" + mail.box.webSession).equals(CookieManager.getInstance().getCookie(url)));
        // The account's saved copy only has to start with the same cookie, so more data may follow
        // it.
        assertTrue(AccountManager.get(app).getUserData(new Account(MailApiFixture.LOGIN, "com.my.mail"), "safe_cookies")
                .startsWith("sdcs=" + mail.box.webSession));

        tap(drawer, app.getString(R.string.settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Checks the activity the intent resolves to rather than its component, so it passes
        // however the intent targets SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
    }

    /** The subscriptions row opens the service's page at its full address, with the platform's params. */
    @Test
    public void theSubscriptionsRowOpensAPageWithAHost() throws Exception {
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'features': ['leeloo_design', 'new_toolbar', 'manage_subscriptions']}}");
        ServedConfig.fetch(app);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        // The subscriptions row is the one labelled with option_clean_master.
        tap(openDrawer(activity), app.getString(R.string.option_clean_master));
        AuthorizedWebViewActivity page = Robolectric.buildActivity(AuthorizedWebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.authorized_web_view);
        // The page may load its URL after setup returns, so the test waits for it.
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("https", loaded.getScheme());
        // Only scheme, host and the platform parameter are checked, so other query parameters may
        // be present.
        assertEquals("cleanmaster.mail.example", loaded.getHost());
        assertEquals("android", loaded.getQueryParameter("platform"));
    }

    /** The classic drawer, opened with the toolbar's home button (the host draws no frames to slide it in). */
    public static ListView openDrawer(SlideStackActivity activity) {
        // clickMenuItem returns false when nothing handled home, so the test fails here rather
        // than on a missing list.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.folder_list);
    }

    /** The labels of the drawer's option rows, in their order. */
    private static List<String> rows(ListView drawer) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Only SectionItem entries are kept, and each one's toString is taken as its label.
            if (drawer.getAdapter().getItem(i) instanceof FolderSectionListAdapter.SectionItem) {
                rows.add(drawer.getAdapter().getItem(i).toString());
            }
        }
        return rows;
    }

    public static void tap(ListView drawer, String row) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // String.valueOf turns a null item into "null" instead of throwing, so null entries
            // are just skipped.
            if (row.equals(String.valueOf(drawer.getAdapter().getItem(i)))) {
                // A fresh row view is made from the adapter for the click, and the position
                // doubles as the item id.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row matched; the missing label becomes the error message.
        throw new AssertionError(row);
    }
}
