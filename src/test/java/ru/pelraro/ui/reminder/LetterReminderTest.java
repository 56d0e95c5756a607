/*
 * Checks that a reminder set from the open letter's toolbar snoozes it, both in the local database
 * and on the fixture's server after sync. Each test opens the main screen, waits for the
 * three-letter inbox, and lays out the list so a row can be clicked. It then taps the remind menu
 * item and drives the dialogs that Robolectric reports as the latest shown. After every step that
 * posts work, the main looper is idled. Results are polled with Await, because the server's copy
 * changes only when the sync runs.
 */
package ru.pelraro.ui.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.facebook.FacebookSdk;
import com.my.mail.R;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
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
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.utils.Locator;

/** A reminder set on the open letter. */
@RunWith(RobolectricTestRunner.class)
public class LetterReminderTest {

    /**
     * The Robolectric application shared by the fixture, the database lookup and the activities.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        // The request codes (ui.RequestCode) take one from the Facebook SDK, which its own manifest starts in a full build.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        // The id and auto-logging are set before sdkInitialize, so the SDK starts with them.
        FacebookSdk.sdkInitialize(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** The first period offered (in an hour) snoozes the letter here and, through the sync, on the server. */
    @Test
    public void presetPeriodSnoozesTheLetterOnTheServer() throws Exception {
        MailViewFragment fragment = openLetter(2);
        // Taken before the tap, so the snooze time, which the app computes during the flow, must
        // fall between this moment plus an hour and the check's moment plus an hour.
        long before = System.currentTimeMillis();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_remind));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        // The server's snoozeDate stays 0 until the sync sends the change, so the test polls
        // instead of reading it at once.
        Await.until(() -> mail.box.letters.get("m3").snoozeDate > 0);
        long local = Locator.locate(app, DatabaseHelper.class).messagesDaoOf().queryForEq("_id", "m3").get(0).getSnoozeDate();
        // The local date is in milliseconds and the server's in seconds. For example,
        // 1700000003500 ms locally matches 1700000003 on the server after integer division.
        assertEquals(local / 1000, mail.box.letters.get("m3").snoozeDate);
        long hour = TimeUnit.HOURS.toMillis(1);
        // The range check allows for any delay between taking before and the app computing the
        // time.
        assertTrue(local >= before + hour && local <= System.currentTimeMillis() + hour);
    }

    /** "Custom" asks for a date and time on the first confirm, then snoozes the letter until the time picked. */
    @Test
    public void customTimeSnoozesTheLetterUntilThen() {
        MailViewFragment fragment = openLetter(2);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_remind));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        // This first confirm opens the date picker, not the snooze.
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Calendar when = Calendar.getInstance();
        // Two days ahead makes 10:30 on that day lie in the future whatever the current time is.
        when.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The second press of the same positive button confirms the picked date and time.
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 30);
        // The pickers set no seconds. The milliseconds left from getInstance are dropped by the
        // division by 1000 below.
        when.set(Calendar.SECOND, 0);
        Await.until(() -> mail.box.letters.get("m3").snoozeDate == when.getTimeInMillis() / 1000);
    }

    /** Opens the main screen and the letter at the position of the inbox's list. */
    private static MailViewFragment openLetter(int position) {
        // Opens a fresh main activity each time; setup drives it through create, start and resume.
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        // The fixture's inbox holds three letters, so a count of 3 means the first load has
        // reached the adapter.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Robolectric does not lay the list out by itself; without measure and layout,
        // findViewHolderForAdapterPosition returns null. Position 2 is the letter the tests read
        // as m3.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The click opens the letter in the activity's mail view fragment, which the tests then
        // drive.
        return activity.getMailViewFragment();
    }
}
