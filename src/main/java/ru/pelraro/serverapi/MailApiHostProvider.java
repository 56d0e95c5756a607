/*
 * Supplies GetServerRequest.buildUri with the mail API's base URL, the user agent and the platform
 * query parameter.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import com.my.mail.R;
import ru.pelraro.network.HostProvider;

/**
 * The mail API's address: the "mail_api_url" preference where it is set, else the app's
 * {@code mail_api_url} string.
 */
public class MailApiHostProvider implements HostProvider {

    public static final String PREF_MAIL_API_URL = "mail_api_url";

    private final Context context;

    public MailApiHostProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        // The preference is read on every call, so a changed URL applies to the next request that
        // is built.
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_MAIL_API_URL, context.getString(R.string.mail_api_url));
        return Uri.parse(url).buildUpon();
    }

    @Override
    public String getUserAgent() {
        // The user agent is the app's name resource followed by " Android".
        return context.getString(R.string.app_name) + " Android";
    }

    @Override
    public void getPlatformSpecificParams(Uri.Builder builder) {
        // Every request built through this provider carries platform=android in its query.
        builder.appendQueryParameter("platform", "android");
    }

    /** Requests to this host are not signed. */
    @Override
    public void sign(Uri.Builder builder, SignType type) {
    }
}
