package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.my.mail.R;
import config.server.ConfigServer;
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
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

/** Plates of the message list. */
@RunWith(RobolectricTestRunner.class)
public class PlatesTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    private ConfigServer config;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        AccountManager.get(app).setUserData(new Account(MailApiFixture.LOGIN, "com.my.mail"), "account_key_two_factor_enabled", "false");
    }

    @After
    public void stopServers() {
        mail.server.stop();
        ConnectionClassManager.getInstance().reset();
        if (config != null) {
            config.stop();
        }
    }

    private void configure(String document) throws Exception {
        config = ServedConfig.serve(app, document);
        ServedConfig.fetch(app);
    }

    private static String customPlate(String id, String condition, String text, String button, String action) {
        return "{'id': '" + id + "', 'type': 'custom', 'condition': '" + condition.replace("'", "\\u0027") + "', 'texts': [{'type': 'title', 'text': '" + text
                + "'}], 'buttons': [{'title': '" + button + "', 'action': '" + action + "'}]}";
    }

    /** Of two custom plates the one whose condition holds over the account shows; its button turns meta threads on. */
    @Test
    public void customPlateOfHoldingConditionShowsAndItsButtonActs() throws Exception {
        configure("{'config_v': '2', 'config': {'plates': ["
                + customPlate("p1", "${/profile/2fa_enabled} == 'true'", "Protect your account", "Protect", "postpone") + ", "
                + customPlate("p2", "${/profile/2fa_enabled} == 'false'", "Group your newsletters", "Group them", "enable_meta_threads")
                + "]}}");
        ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1_000);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        View plate = plate(activity);
        assertEquals("Group your newsletters", ((TextView) plate.findViewById(R.id.plate_title)).getText().toString());

        ViewGroup actions = plate.findViewById(R.id.plate_actions);
        assertEquals("Group them", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ThreadPreferenceActivity.isMetaThreadsEnabled(app, new MailboxProfile(MailApiFixture.LOGIN)));
        assertNull(activity.findViewById(R.id.sheet_container));
    }

    /** A button whose action this app does not know (from a newer configuration) is left out; its plate and other buttons still show. */
    @Test
    public void buttonOfAnUnknownActionIsLeftOut() throws Exception {
        configure("{'config_v': '2', 'config': {'plates': [{'id': 'p1', 'type': 'custom', 'texts': [{'type': 'title', 'text': 'Group your newsletters'}], "
                + "'buttons': [{'title': 'Later', 'action': 'open_wallet'}, {'title': 'Group them', 'action': 'enable_meta_threads'}]}]}}");
        ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1_000);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ViewGroup actions = plate(activity).findViewById(R.id.plate_actions);
        assertEquals(1, actions.getChildCount());
        assertEquals("Group them", ((TextView) actions.getChildAt(0)).getText().toString());
    }

    /** Once the user goes to the other account, a plate's condition reads that account's data, not the first one's. */
    @Test
    public void plateConditionReadsTheAccountInUse() throws Exception {
        Account bob = new Account("bob@gmail.com", "com.my.mail");
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(bob, null, null);
        Authenticator.getAccountManagerWrapper(app).setAuthToken(bob, "ru.pelraro", "b0b");
        Authenticator.getAccountManagerWrapper(app).setUserData(bob, "account_key_two_factor_enabled", "true");
        mail.server.mailbox(bob.name, "b0b").folder(0, "Inbox");
        configure("{'config_v': '2', 'config': {'plates': ["
                + customPlate("p1", "${/profile/2fa_enabled} == 'true'", "Protect your account", "Protect", "postpone") + "]}}");
        ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1_000);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Await.until(() -> activity.getMailsFragment().getMailsAdapter().getItemCount() == 3);
        AccountsDrawerTest.swipeRight(activity.findViewById(R.id.coordinator_bottom_app_bar));
        Await.until(() -> bob.name.equals(CommonDataManager.from(app).getActiveLogin()));
        assertEquals("Protect your account", ((TextView) plate(activity).findViewById(R.id.plate_title)).getText().toString());
    }

    /**
     * A plate of a built-in kind (threads) shows its configured text; its action turns threads on and it is not shown again;
     * the inbox's mixed list then holds thread t1 and letter m3, not also the letters listed before.
     */
    @Test
    public void threadsPlateTurnsThreadsOn() throws Exception {
        configure("{'config_v': '2', 'config': {'plates': [{'id': 't1', 'type': 'threads', 'title': 'Read letters as threads', 'action_text': 'Turn on'}]}}");
        ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1_000);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, launcher).setup().get();
        Await.until(() -> activity.getMailsFragment().getMailsAdapter().getItemCount() == 3);
        mail.box.threads = true;
        View plate = plate(activity);
        assertEquals("Read letters as threads", ((TextView) plate.findViewById(R.id.plate_title)).getText().toString());
        TextView action = (TextView) ((ViewGroup) plate.findViewById(R.id.plate_actions)).getChildAt(0);
        assertEquals("Turn on", action.getText().toString());
        action.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ThreadPreferenceActivity.isThreadsEnabled(app, new MailboxProfile(MailApiFixture.LOGIN)));
        assertNull(activity.findViewById(R.id.sheet_container));

        SlideStackActivity again = Robolectric.buildActivity(SlideStackActivity.class, launcher).setup().get();
        Await.until(() -> again.getMailsFragment().getMailsAdapter().getItemCount() == 2);
        assertEquals("t1", ((MailThreadRepresentation) (Object) again.getMailsFragment().getMailsAdapter().getItemAt(0)).getMailThreadId());
    }

    /** The mute plate shows for the message of the push while the config enables it, up to its impressions limit. */
    @Test
    public void muteNotificationPlateFollowsConfigAndImpressions() throws Exception {
        configure("{'config_v': '2', 'config': {'notification_promo_enabled': true,"
                + " 'mute_notification_plate': {'enabled': true, 'period_in_days': 1, 'impressions_limit': 1}}}");
        MuteNotificationPlate plate = new MuteNotificationPlate(app);
        assertTrue(plate.isMutePlateNeeded());
        plate.setMessageId("m1");
        assertFalse(plate.shouldShow("m2", true));
        assertFalse(plate.shouldShow("m1", false));
        assertTrue(plate.shouldShow("m1", true));
        plate.recordImpression();
        plate.setMessageId("m3");
        assertFalse(plate.shouldShow("m3", true));

        plate.dismissMutePlate();
        assertFalse(plate.isMutePlateNeeded());
        configure("{'config_v': '2', 'config': {'mute_notification_plate': {'enabled': true, 'period_in_days': 1, 'impressions_limit': 5}}}");
        plate = new MuteNotificationPlate(app);
        plate.setMessageId("m4");
        assertFalse(plate.shouldShow("m4", true));
    }

    /** The list's plate header, once laid out. */
    private static View plate(SlideStackActivity activity) {
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewById(R.id.sheet_container) != null;
        });
        return list.findViewById(R.id.sheet_container);
    }
}
