/*
 * Checks MarkdownExpressionPlate.isVisible. It evaluates ${variable} comparisons joined by && and
 * || against the signed-in account's user data. The setup signs in with two-factor set to true and
 * a single phone, so the comparisons start out true for 'true' and for one phone. Tests then
 * change the data or the expression text and expect the plate to show, hide or throw.
 */
package ru.pelraro.logic.plates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.markdown.variable.VariableFormatException;

@RunWith(RobolectricTestRunner.class)
public class MarkdownExpressionPlateTest {

    private Application app;
    private Account account;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        account = new Account("user@example.org", "com.my.mail");
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(account, null, null);
        // These two keys back /profile/2fa_enabled and /security/phones.
        setUserData("account_key_two_factor_enabled", "true");
        setUserData("account_key_security_info", "{\"phones\": [\"+100\"]}");
    }

    private void setUserData(String key, String value) {
        AccountManager.get(app).setUserData(account, key, value);
    }

    /**
     * A new plate on every call reads the user data as it stands at that moment.
     */
    private boolean visible(String expression) {
        return new MarkdownExpressionPlate(expression).isVisible(app);
    }

    @Test
    public void plateFollowsTheAccountVariablesOfItsExpression() {
        // Starts as true && (1 > 0), so the plate is visible.
        String expression = "${/profile/2fa_enabled} == 'true' && ${/security/phones} > 0";
        assertTrue(visible(expression));

        setUserData("account_key_two_factor_enabled", "false");
        assertFalse(visible(expression));
    }

    @Test
    public void logicalOperatorsFoldLeftWithoutPrecedence() {
        // (true || true) && false, not true || (true && false)
        assertFalse(visible("${/profile/2fa_enabled} == 'true' || ${/security/phones} == 1 && ${/security/phones} > 1"));
        // With parentheses: true || (true && false) gives true.
        assertTrue(visible("${/profile/2fa_enabled} == 'true' || (${/security/phones} == 1 && ${/security/phones} > 1)"));
        // The left side is false, and a comparison with an unknown variable is also false, so the
        // plate stays hidden.
        assertFalse(visible("${/profile/2fa_enabled} != 'true' || ${/no/such/variable} == 'true'"));
    }

    @Test
    public void malformedExpressionHidesThePlate() {
        // Covers a single =, an unclosed ${, a bare word, an unbalanced parenthesis, a trailing
        // operator and empty text. Each of these hides the plate rather than throwing.
        assertFalse(visible("${/profile/2fa_enabled} = 'true'"));
        assertFalse(visible("${/profile/2fa_enabled == 'true'"));
        assertFalse(visible("${/profile/2fa_enabled} == 'true' && unknown"));
        assertFalse(visible("(${/profile/2fa_enabled} == 'true'"));
        assertFalse(visible("${/profile/2fa_enabled} == 'true' &&"));
        assertFalse(visible(""));
    }

    @Test
    public void comparisonOfAComparisonIsRejectedWhenEvaluated() {
        // The text parses, but comparing the boolean result of the first == with 'true' raises
        // VariableFormatException when the plate is evaluated.
        MarkdownExpressionPlate plate = new MarkdownExpressionPlate("${/profile/2fa_enabled} == 'true' == 'true'");
        assertThrows(VariableFormatException.class, () -> plate.isVisible(app));
    }
}
