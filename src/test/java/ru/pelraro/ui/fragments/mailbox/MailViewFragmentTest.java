/*
 * Opens letters from the main screen's inbox against the fixture's mail server, then checks the
 * body, the warnings, read state, image saving and spam handling. Before each test a spam folder
 * with id 950 is added, letter m3 gets a failed DKIM result, and the Facebook SDK is initialised
 * so the app's request codes can be built. openLetter waits for the inbox's three rows, lays the
 * list out so its view holders exist, and clicks one row. Position 2 opens m3 and position 1 opens
 * m1. The tests then poll the server's box for the changes each action should cause.
 */
package ru.pelraro.ui.fragments.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.facebook.FacebookSdk;
import com.my.mail.R;
import java.io.File;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import mailserver.MailApiServer;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.ui.SlideStackActivity;

/** A letter opened from the main screen (ui jobs 4, 36, 37, 39, 40). */
@RunWith(RobolectricTestRunner.class)
public class MailViewFragmentTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        // Spam actions are expected to move letters into this folder id.
        mail.box.folder(950, "Spam");
        // A failed DKIM result on m3 is what makes the unverified-sender warning show when
        // position 2 is opened.
        mail.box.letters.get("m3").dkim = "fail";
        // The request codes (ui.RequestCode) take one from the Facebook SDK, which its own manifest starts in a full build.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        // Initialisation comes after setting the application id and turning off auto-logging, so
        // that both settings apply to it.
        FacebookSdk.sdkInitialize(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** Jobs 4 and 40: the body comes from the server, an unverified sender is warned of, and the footer adds the sender to contacts. */
    @Test
    public void letterShowsBodyAndWarningAndAddsSenderToContacts() {
        MailViewFragment fragment = openLetter(2);
        WebView body = fragment.getView().findViewById(R.id.mail_view_body);
        // The body is loaded into the WebView asynchronously, so the test waits for the first
        // loadDataWithBaseURL call before reading its data.
        Await.until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Sales"));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.warning_message).getVisibility());

        ViewGroup footer = fragment.getView().findViewById(R.id.mail_view_footer);
        // The footer card is added after the letter loads, so its title may not exist yet.
        Await.until(() -> footer.findViewById(R.id.footer_card_title) != null);
        TextView title = footer.findViewById(R.id.footer_card_title);
        assertEquals(app.getString(R.string.add_to_contacts), title.getText().toString());
        ((View) title.getParent()).performClick();
        Await.until(() -> !mail.box.contacts.isEmpty());
        // The server stores the contact as "Name <address>".
        assertEquals(Collections.singletonList("Shop <news@shop.example>"), mail.box.contacts);
    }

    /** Jobs 4 and 51: an unread letter opened from the list is read, in its row, on the bottom bar's counter and on the server. */
    @Test
    public void openedLetterIsMarkedRead() {
        MailViewFragment fragment = openLetter(2);
        // Opening the letter must clear m3's unread flag on the server.
        Await.until(() -> !mail.box.letters.get("m3").unread);
        TextView counter = fragment.getActivity().findViewById(R.id.bottom_counter);
        // The bottom bar's unread counter must drop to 2 once m3 is read.
        Await.until(() -> "2".equals(counter.getText().toString()));
        RecyclerView list = fragment.getActivity().findViewById(R.id.mails_list);
        // The list is measured and laid out again so that the holder at position 2 is bound with
        // the letter's new state.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView subject = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.subject);
        // A row with no typeface, or with a typeface that is not bold, counts as shown read.
        assertFalse(subject.getTypeface() != null && subject.getTypeface().isBold());
        // Only the opened letter is marked read, and m1 stays unread.
        assertTrue(mail.box.letters.get("m1").unread);
    }

    /** An image of the letter, chosen in its context menu, is saved to the device's storage. */
    @Test
    public void imageOfTheLetterIsSavedToStorage() {
        // The served image is these four bytes. Only their count is checked, against the saved
        // file's length.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        mail.server.route("/img/pic.png", request -> new MailApiServer.Answer(200, png));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MailViewFragment fragment = openLetter(2);
        WebView body = fragment.getView().findViewById(R.id.mail_view_body);
        // Fakes a long press on an image at the server's URL, so the context menu offers the image
        // actions.
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, mail.server.url() + "/img/pic.png"));
        fragment.getActivity().openContextMenu(body);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // The file is named after the URL's last path segment and saved in the public Downloads
        // directory.
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "pic.png");
        // Saving runs in the background, so the test polls until all four bytes are on disk.
        Await.until(() -> saved.length() == png.length);
        assertEquals(png.length, saved.length());
    }

    /** A letter whose sender the address book holds is marked as spam only when the user says so. */
    @Test
    public void spamOfAKnownSenderAsksFirst() {
        // With the sender in the address book, the spam action must ask before it moves the
        // letter.
        mail.box.contacts.add("Bob <bob@mail.example>");
        MailViewFragment fragment = openLetter(1);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_spam));
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question names the sender's address, taken from the same string resource.
        assertEquals(app.getString(R.string.email_in_addressbook, "bob@mail.example"), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming moves m1 to the spam folder 950.
        Await.until(() -> mail.box.letters.get("m1").folder == 950);
        // m2 stays in folder 0. The bulk test below moves m2 together with m1, and that does not
        // happen here.
        assertEquals(0, mail.box.letters.get("m2").folder);
    }

    /** With the feature on, the spam of an unknown sender names them, counts their letters and marks them all when confirmed. */
    @Test
    public void bulkSpamConfirmsWithSendersAndCounts() throws Exception {
        // The served config turns on the mail-action dialog, and newsletters_only false makes the
        // dialog apply to letters other than newsletters.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'features': ['leeloo_design', 'new_toolbar', 'drawer_redesign', 'bottom_app_bar', 'mail_action_dialog'],"
                + " 'mark_spam_complete_dialog': {'newsletters_only': false}}}");
        ServedConfig.fetch(app);
        MailViewFragment fragment = openLetter(1);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_spam));
        // The expected text is built from the same resources, with the sender's name and the count
        // string formatted with 2 and 1.
        String expected = app.getString(R.string.mark_spam_complete_message, "Bob", app.getString(R.string.mark_spam_complete_count, 2, 1));
        // Waits until the latest dialog is an AlertDialog that carries exactly this text, because
        // other dialogs may show first.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && expected.equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming moves both of the sender's letters, m1 and m2, to spam, while m3 stays in
        // folder 0.
        Await.until(() -> mail.box.letters.get("m1").folder == 950 && mail.box.letters.get("m2").folder == 950);
        assertEquals(0, mail.box.letters.get("m3").folder);
    }

    /**
     * Returns null when the dialog has no message view.
     */
    private static String message(AlertDialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Opens the main screen and the letter at the position of the inbox's list. */
    private static MailViewFragment openLetter(int position) {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        // The inbox fills asynchronously, and the test waits until exactly three rows are there.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A RecyclerView creates view holders only after layout, and without it
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the queued work that opens the letter, so getMailViewFragment returns the fragment
        // for the clicked row.
        ShadowLooper.idleMainLooper();
        return activity.getMailViewFragment();
    }
}
