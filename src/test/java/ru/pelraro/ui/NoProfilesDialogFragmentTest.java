/*
 * Shows NoProfilesDialogFragment over a bare AppCompatActivity host that records its callback,
 * then presses the dialog's buttons. Each show idles the main looper, so the fragment transaction
 * and dialog creation have run before dialogOf finds the dialog by tag and checks its title. A
 * fresh host is used for Cancel, so the first host's continued flag cannot affect it.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "no accounts" error can't be dismissed but by Continue, which the host takes, or Cancel, which closes it. */
@RunWith(RobolectricTestRunner.class)
public class NoProfilesDialogFragmentTest {

    /**
     * Public and static so that Robolectric can build it as an activity; continued is set only by
     * onContinueClicked.
     */
    public static class Host extends AppCompatActivity implements NoProfilesDialogFragment.NoProfilesCallback {
        boolean continued;

        @Override
        public void onContinueClicked() {
            continued = true;
        }
    }

    @Test
    public void continueGoesToTheHostAndCancelClosesIt() {
        Host host = show();
        AlertDialog dialog = dialogOf(host);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work that the click posted to the main looper run before the host is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.continued);
        // Continue only calls the host back; it does not finish it.
        assertFalse(host.isFinishing());

        Host other = show();
        dialogOf(other).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertFalse(other.continued);
    }

    private static Host show() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        new NoProfilesDialogFragment().show(host.getSupportFragmentManager(), "no_profiles");
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static AlertDialog dialogOf(Host host) {
        AlertDialog dialog = (AlertDialog) ((NoProfilesDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("no_profiles")).getDialog();
        // The title view's id comes from the appcompat library's resources, not the app's.
        assertEquals(host.getString(com.my.mail.R.string.error),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }
}
