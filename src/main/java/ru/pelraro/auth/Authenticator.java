package ru.pelraro.auth;

import android.content.Context;
import ru.pelraro.MailApplication;

/**
 * The app's accounts (type "com.my.mail").
 */
public class Authenticator {

    private Authenticator() {
    }

    public static AccountManager2 getAccountManagerWrapper(Context context) {
        return ((MailApplication) context.getApplicationContext()).getAccountManagerWrapper();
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
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }

        /** The host the session cookie of the type's accounts is sent to: the mail API's, on this machine. */
        public String getCookieDomain() {
            return "127.0.0.1";
        }
    }
}
