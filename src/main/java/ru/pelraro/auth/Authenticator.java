/*
 * Static helpers around the app's accounts. The account manager wrapper comes from
 * MailApplication, so the context's application must be that class. A login's type is decided by
 * matching it against a map of patterns. The nested enum and validator carry the account type
 * names and the email check used at sign-in.
 */
package ru.pelraro.auth;

import android.content.Context;
import java.util.Map;
import java.util.regex.Pattern;
import ru.pelraro.MailApplication;

/**
 * The app's accounts (type "com.my.mail").
 */
public class Authenticator {

    private Authenticator() {
    }

    public static AccountManager2 getAccountManagerWrapper(Context context) {
        // The cast throws ClassCastException when the application is another class, and the
        // wrapper exists only after MailApplication.onCreate has run.
        return ((MailApplication) context.getApplicationContext()).getAccountManagerWrapper();
    }

    /** How an account signs in; the configuration's login patterns tell it by the address. */
    public enum Type {
        DEFAULT,
        OAUTH
    }

    /** The type whose pattern the login matches; DEFAULT where none does. */
    public static Type getAccountType(String login, String service, Map<Type, Pattern> patterns) {
        for (Map.Entry<Type, Pattern> pattern : patterns.entrySet()) {
            // matches() needs the whole login to fit the pattern. The first entry in the map's
            // iteration order that fits wins, and an empty map gives DEFAULT.
            if (pattern.getValue().matcher(login).matches()) {
                return pattern.getKey();
            }
        }
        return Type.DEFAULT;
    }

    /** Another name of {@link #getAccountType}. */
    public static Type getAuthType(String login, String service, Map<Type, Pattern> patterns) {
        return getAccountType(login, service, patterns);
    }

    public static AccountManager2 from(Context context) {
        return getAccountManagerWrapper(context);
    }

    /** The account types of the two brands, as Android's AccountManager names them. */
    public enum ValidAccountTypes {
        MAIL_RU("ru.pelraro"),
        MY_COM("com.my.mail");

        private final String value;

        ValidAccountTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The type of the name, or null. */
        public static ValidAccountTypes getEnumByValue(String value) {
            for (ValidAccountTypes type : values()) {
                // A null value matches no type, so it yields null like an unknown name.
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }

        /** The host the session cookie of the type's accounts is sent to: the mail API's, on this machine. */
        public String getCookieDomain() {
            // Both types return the same host.
            return "127.0.0.1";
        }
    }

    /** Tells whether a text is an email address, as the sign-in screen checks logins. */
    public static class EmailValidator {

        public static boolean isValid(String email) {
            return LoginScreenFragment.isValidEmail(email);
        }
    }
}
