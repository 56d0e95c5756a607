/*
 * Checks a link's host against the host of the mail API's URL builder, reading that host anew
 * through a fresh MailApiHostProvider on every call; getDomain reuses the same check.
 */
package ru.pelraro.util;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.serverapi.MailApiHostProvider;

/** Tells the links the app may send an account's credentials to: those of the mail API's host. */
public class TrustedUrlChecker {

    private final Context context;

    public TrustedUrlChecker(Context context) {
        this.context = context;
    }

    /** The link when it is trusted, else null. */
    public String getTrustedUrl(String url) {
        String host = Uri.parse(url).getHost();
        String trustedHost = new MailApiHostProvider(context).getUrlBuilder().build().getHost();
        // A link with no host, such as a relative path, gives null, and the hosts must match
        // exactly.
        return host != null && host.equals(trustedHost) ? url : null;
    }

    /** The host of the link when it is trusted, else null. */
    public String getDomain(String url) {
        return getTrustedUrl(url) == null ? null : Uri.parse(url).getHost();
    }
}
