/*
 * Builds a fresh ACTION_VIEW intent from the URL on each getIntent call, so the URL is parsed at
 * that moment, not at construction; Android's intent resolution picks the app.
 */
package ru.pelraro.logic.navigation.target;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import ru.pelraro.logic.navigation.NavigationTarget2;

/** Opens an address in the app that views it, the browser for a web page. */
public class UrlNavigation implements NavigationTarget2 {

    private final String url;

    public UrlNavigation(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public Intent getIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
