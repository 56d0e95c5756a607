/*
 * Checks that ConditionChecker resolves path variables from the signed-in account's AccountManager
 * user data and compares each one with a clause and an operand. Most tests sign in an account,
 * write user data keys directly and then call evaluate, evaluateAll or check. One test instead
 * lets the main screen's launch fetch the values from the server fixture. Together they cover
 * plain booleans, numbers read from text, JSON lists and data that is missing or malformed.
 */
package ru.pelraro.logic.markdown;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.markdown.Condition.Clause;
import ru.pelraro.ui.SlideStackActivity;

@RunWith(RobolectricTestRunner.class)
public class ConditionCheckerTest {

    private Application app;
    private ConditionChecker checker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        checker = new ConditionChecker(app);
    }

    /**
     * Registers the account through the Authenticator's wrapper with no password and no user data.
     * Later setUserData calls on AccountManager.get(app) therefore target an account that exists.
     */
    private Account signIn() {
        Account account = new Account("user@example.org", "com.my.mail");
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(account, null, null);
        return account;
    }

    @Test
    public void accountVariablesResolveFromTheAccountUserData() {
        Account account = signIn();
        AccountManager manager = AccountManager.get(app);
        manager.setUserData(account, "account_has_filters", "true");
        manager.setUserData(account, "account_key_two_factor_enabled", "false");
        // The security info is one JSON string. The list variables are compared by their size:
        // extra_emails has 2 entries, so GREATER_EQUAL "2" holds, and phones is empty, so it
        // equals "0". The MATCH condition below holds because the second address fits the pattern.
        manager.setUserData(account, "account_key_security_info",
                "{\"extra_emails\": [\"a@example.org\", \"b@example.net\"], \"phones\": [], \"need_pass_change\": true}");

        assertTrue(checker.evaluateAll(Arrays.asList(
                new Condition("/profile/has_enabled_filters", Clause.EQUAL, "true"),
                new Condition("/profile/2fa_enabled", Clause.EQUAL, "false"),
                new Condition("/security/need_pass_change", Clause.EQUAL, "true"),
                new Condition("/security/extra_emails", Clause.MATCH, ".*@example\\.net"),
                new Condition("/security/extra_emails", Clause.GREATER_EQUAL, "2"),
                new Condition("/security/phones", Clause.EQUAL, "0"))));
        // Neither stored address fits this pattern, so the MATCH condition is false.
        assertFalse(checker.evaluate(new Condition("/security/extra_emails", Clause.MATCH, ".*@example\\.com")));
        assertFalse(checker.evaluate(new Condition("/profile/has_enabled_filters", Clause.NOT_EQUAL, "true")));
        // An empty list of conditions counts as satisfied.
        assertTrue(checker.evaluateAll(Collections.<Condition>emptyList()));
    }

    /** The launch of the main screen asks the server about the account's security and filters; the conditions read them. */
    @Test
    public void theLaunchBringsTheAccountsSecurityInfo() throws Exception {
        MailApiFixture mail = new MailApiFixture(app);
        try {
            mail.box.extraEmails.add("ann@backup.example");
            mail.box.phones.add("+10000000000");
            mail.box.twoFactor = true;
            mail.box.filter("f1", 7, false, "news@shop.example");
            // Nothing has been stored yet before the launch, so the variable reads as the literal
            // "undefined".
            assertTrue(checker.evaluate(new Condition("/profile/2fa_enabled", Clause.EQUAL, "undefined")));
            // setup() takes the activity through create, start and resume, and that starts the
            // requests to the fixture's server.
            Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup();
            // Each poll idles the main looper so that callbacks posted by the response handling
            // can run. The wait ends once the filters variable is no longer "undefined".
            Await.until(() -> {
                ShadowLooper.idleMainLooper();
                return !checker.evaluate(new Condition("/profile/has_enabled_filters", Clause.EQUAL, "undefined"));
            });
            assertTrue(checker.evaluateAll(Arrays.asList(
                    new Condition("/profile/2fa_enabled", Clause.EQUAL, "true"),
                    new Condition("/profile/has_enabled_filters", Clause.EQUAL, "true"),
                    new Condition("/security/need_pass_change", Clause.EQUAL, "false"),
                    new Condition("/security/extra_emails", Clause.MATCH, "ann@backup\\.example"),
                    new Condition("/security/phones", Clause.EQUAL, "1"))));
        } finally {
            // The server is stopped in finally so that it also shuts down when an assertion fails.
            mail.server.stop();
        }
    }

    @Test
    public void missingDataResolvesAsUndefined() {
        // With no account signed in, every account variable reads as "undefined".
        assertTrue(checker.evaluate(new Condition("/profile/2fa_enabled", Clause.EQUAL, "undefined")));
        Account account = signIn();
        // The account exists, but the security info key has never been set.
        assertTrue(checker.evaluate(new Condition("/security/phones", Clause.EQUAL, "undefined")));
        AccountManager.get(app).setUserData(account, "account_key_security_info", "not json");
        // Text that does not parse as JSON also reads as "undefined" rather than raising an error.
        assertTrue(checker.evaluate(new Condition("/security/phones", Clause.EQUAL, "undefined")));
        // An unknown path does not resolve to "undefined", so the comparison is false.
        assertFalse(checker.evaluate(new Condition("/profile/unknown", Clause.EQUAL, "undefined")));
    }

    @Test
    public void valueThatDoesNotFitTheVariableGivesFalse() {
        Account account = signIn();
        AccountManager manager = AccountManager.get(app);
        manager.setUserData(account, "account_has_filters", "true");
        manager.setUserData(account, "account_key_two_factor_enabled", "12");
        manager.setUserData(account, "account_key_security_info", "{\"phones\": [\"+100\"]}");

        // Comparing a boolean variable with a value that is not a boolean gives false, not an
        // error.
        assertFalse(checker.evaluate(new Condition("/profile/has_enabled_filters", Clause.EQUAL, "yes")));
        assertFalse(checker.evaluate(new Condition("/profile/has_enabled_filters", Clause.GREATER, "true")));
        // An invalid regular expression makes MATCH false instead of throwing.
        assertFalse(checker.evaluate(new Condition("/security/phones", Clause.MATCH, "[")));
        assertFalse(checker.evaluate(new Condition("/security/phones", Clause.EQUAL, "one")));
        // "12" is compared as a number, so 12 > 9 is true. Compared as text, "12" would sort
        // before "9".
        assertTrue(checker.evaluate(new Condition("/profile/2fa_enabled", Clause.GREATER, "9")));
        assertFalse(checker.evaluate(new Condition("/profile/2fa_enabled", Clause.GREATER, "x")));
        // check takes the operator as text. Here "<=" gives 12 <= 12, which is true.
        assertTrue(checker.check("/profile/2fa_enabled", "<=", "12"));
    }
}
