/*
 * Checks the welcome step of AuthActivity under Robolectric in one test: the mail icon shows and
 * the action bar is hidden, the registration button starts RegistrationActivity for a result, the
 * sign-in button swaps the welcome step for the login form and shows the action bar, and back on a
 * fresh welcome screen finishes the activity.
 */
package ru.pelraro.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import com.my.mail.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import ru.pelraro.auth.AuthActivity;
import ru.pelraro.auth.RegistrationActivity;
import ru.pelraro.ui.auth.welcome.IconType;

/** The welcome screen of the sign-in flow offers signing in and creating a mailbox. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeLoginTest {

    @Test
    public void welcomeOpensTheLoginFormOrTheRegistrationAndBackCloses() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The icon is compared by the resource id the drawable was created from, which the shadow
        // records.
        assertEquals(IconType.MAIL.getResId(),
                shadowOf(((ImageView) activity.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertFalse(activity.getSupportActionBar().isShowing());

        activity.findViewById(R.id.start_registration).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so later calls only see
        // starts made after it.
        ShadowActivity.IntentForResult registration = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3466, registration.requestCode);
        // The intent is resolved through the package manager instead of read from its component,
        // so the check holds however the intent names its target.
        assertEquals(RegistrationActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(registration.intent, 0).activityInfo.name);

        activity.findViewById(R.id.start_auth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the switch the welcome button is gone from the hierarchy and the form's login
        // field is present.
        assertNull(activity.findViewById(R.id.start_auth));
        assertNotNull(activity.findViewById(R.id.login));
        assertTrue(activity.getSupportActionBar().isShowing());

        // A new activity is built so back is pressed on the welcome step, not on the first
        // activity, which now shows the login form.
        AuthActivity again = Robolectric.buildActivity(AuthActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
