package ru.pelraro.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.webkit.CookieManager;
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
import ru.pelraro.config.ServedConfig;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.adapter.AdapterSection;
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter;
import ru.pelraro.ui.fragments.mailbox.FolderItemsListener;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;

/** Job 29: the drawer's row of an account web service opens its page in the app's web view with the account's cookies. */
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
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'features': ['leeloo_design', 'new_toolbar', "
                + "'drawer_redesign', 'bottom_app_bar', 'fines', 'web_view_cookies']}}");
        ServedConfig.fetch(app);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        AccountOptionsView options = new AccountOptionsView(app, activity, CommonDataManager.from(app), new FolderItemsListener() {
            public void addItem(AdapterSection item) { }
            public void select(AdapterSection item) { }
            public void deselect(AdapterSection item) { }
        });
        FolderSectionListAdapter rows = new FolderSectionListAdapter(activity);
        options.addFines(rows);
        options.addCalendar(rows);

        assertEquals(1, rows.getCount());
        ((FolderSectionListAdapter.SectionItem) rows.getItem(0)).getClickAction().run();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(activity).getNextStartedActivity();
        String url = app.getString(R.string.add_documents_url);
        assertEquals(AuthorizedWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("extra_url"));
        assertEquals(MailApiFixture.LOGIN, page.getStringExtra("account_login"));

        Robolectric.buildActivity(AuthorizedWebViewActivity.class, page).setup();
        Await.until(() -> mail.box.webSession != null && ("sdcs=" + mail.box.webSession).equals(CookieManager.getInstance().getCookie(url)));
        assertTrue(AccountManager.get(app).getUserData(new Account(MailApiFixture.LOGIN, "com.my.mail"), "safe_cookies")
                .startsWith("sdcs=" + mail.box.webSession));
    }
}
