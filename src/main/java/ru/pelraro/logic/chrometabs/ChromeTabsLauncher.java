/*
 * Wraps a URL and opens it with a default custom tab intent. The static factory is the only way to
 * build one.
 */
package ru.pelraro.logic.chrometabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/** Opens a web page in a custom tab of the browser. */
public class ChromeTabsLauncher {

    private final String url;

    private ChromeTabsLauncher(String url) {
        this.url = url;
    }

    public static ChromeTabsLauncher forUrl(String url) {
        return new ChromeTabsLauncher(url);
    }

    public void launch(Context context) {
        CustomTabsIntent tabs = new CustomTabsIntent.Builder().build();
        // The new-task flag lets launch start the tab from a context that is not an activity, such
        // as the application context.
        tabs.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tabs.launchUrl(context, Uri.parse(url));
    }
}
