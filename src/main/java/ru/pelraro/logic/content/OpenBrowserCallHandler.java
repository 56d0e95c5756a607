/*
 * Opens a URL by handing it to whatever app views it.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Handles a call whose outcome is a page to show: it opens the page in the browser. */
public class OpenBrowserCallHandler {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application's, start the
     * viewer; if no app can handle the URL, startActivity throws an ActivityNotFoundException.
     */
    public void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
