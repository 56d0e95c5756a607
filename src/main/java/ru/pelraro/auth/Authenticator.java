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
}
