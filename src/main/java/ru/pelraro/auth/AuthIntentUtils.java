/*
 * Static helpers for the sign-in flow's intents; none of them keeps state.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;

/** Intents of the sign-in flow. */
public final class AuthIntentUtils {

    private AuthIntentUtils() {
    }

    /** Puts the extra under the key into the intent, where the extras hold it. */
    public static void copyExtra(Intent intent, Bundle extras, String key) {
        if (extras != null && extras.containsKey(key)) {
            // The copy keeps only the requested key, so with extras {a, b, key} the intent
            // receives just key. A null value stored under key is still copied, since containsKey
            // is true.
            Bundle extra = new Bundle(extras);
            extra.keySet().retainAll(Collections.singleton(key));
            intent.putExtras(extra);
        }
    }

    /** Whether this app is the one that keeps the accounts of the given type on the device. */
    public static boolean isAuthenticatorPackage(Context context, String accountType) {
        for (AuthenticatorDescription authenticator : AccountManager.get(context).getAuthenticatorTypes()) {
            // The first authenticator of the type decides; the method returns true only when that
            // authenticator belongs to this app's package.
            if (authenticator.type.equals(accountType)) {
                return authenticator.packageName.equals(context.getPackageName());
            }
        }
        return false;
    }

    /**
     * Ends the sign-in flow's activity once the account is on the device: it returns the account
     * to its caller and the main screen opens.
     */
    public static void finishSignIn(Activity activity, Intent result) {
        // The result is set before finish so the caller receives it; when the package has no
        // launch intent, the activity still finishes.
        activity.setResult(Activity.RESULT_OK, result);
        Intent mainScreen = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (mainScreen != null) {
            activity.startActivity(mainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        activity.finish();
    }
}
