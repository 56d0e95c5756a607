/*
 * Builds the intent that opens an app by its package name. It uses the launch intent from the
 * package manager wrapper and, when there is none, a view intent on the store page.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.pelraro.utils.safeutils.SafePackageManager;

/** The intent that opens an app: its launcher activity, or its page in the store when it is not installed. */
public class PackageIntentFactory {

    private final Context context;

    public PackageIntentFactory(Context context) {
        this.context = context;
    }

    public Intent createIntent(String packageName) {
        Intent launch = SafePackageManager.from(context).getLaunchIntent(packageName);
        // A null launch intent selects the view intent, whose URI is the fixed store prefix
        // followed by the package name exactly as given.
        return launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
