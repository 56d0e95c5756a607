/*
 * Checks how a MailServiceResources value is chosen. fromAccount picks one by the login's domain,
 * and the test checks the branding each choice carries. fromString picks one by a service name,
 * with a fallback per account type.
 */
package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.auth.EmailServiceResources.MailServiceResources.*;

import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.auth.EmailServiceResources.MailServiceResources;
import ru.pelraro.resources.R;

@RunWith(RobolectricTestRunner.class)
public class EmailServiceResourcesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachLoginGetsItsProvidersBranding() {
        // A gmail login maps to GOOGLE; its logo drawable must load, and its theme's top colour
        // must equal google_theme_primary.
        MailServiceResources gmail = fromAccount("anna@gmail.com");
        assertEquals(GOOGLE, gmail);
        assertNotNull(app.getDrawable(gmail.getLogoResourceId()));
        assertEquals(app.getColor(R.color.google_theme_primary), app.getColor(gmail.getTheme().getTopColor()));

        MailServiceResources mail = fromAccount("ivan@pelraro.ru");
        assertEquals(MAILRU, mail);
        assertTrue(mail.isMailDomain());
        // The extra stable domains of MAILRU are exactly one entry, @pelraro.ru.
        assertEquals(Arrays.asList("@pelraro.ru"),
                Arrays.asList(app.getResources().getStringArray(mail.getAdditionalStableDomains())));
        assertEquals(AuthAccount.DEFAULT, mail.getTheme());

        assertTrue(fromAccount("bob@hotmail.com").isMicrosoftDomain(app));
        assertFalse(fromAccount("bob@yahoo.com").isMicrosoftDomain(app));
        // An unknown domain maps to OTHER, which shows no logo.
        MailServiceResources other = fromAccount("bob@example.org");
        assertEquals(OTHER, other);
        assertFalse(other.showLogo());
    }

    @Test
    public void serviceNameElseTheDefaultOfTheAccountType() {
        assertEquals(YAHOO, fromString("LOGIN_TO_YAHOO_DOMAIN", "com.my.mail"));
        // An unknown service name falls back to the default of the account type. com.my.mail gives
        // MYCOM_DEFAULT and ru.pelraro gives MAILRU_DEFAULT. Any other type throws
        // IllegalArgumentException.
        assertEquals(MYCOM_DEFAULT, fromString("LOGIN_TO_NOWHERE", "com.my.mail"));
        assertEquals(MAILRU_DEFAULT, fromString("LOGIN_TO_NOWHERE", "ru.pelraro"));
        assertThrows(IllegalArgumentException.class, () -> fromString("LOGIN_TO_NOWHERE", "org.other"));
    }
}
