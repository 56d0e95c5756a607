/*
 * Supplies the basics of a request to network commands: a URL builder, the User-Agent, extra
 * platform parameters and the signing of a built URL.
 */
package ru.pelraro.network;

import android.net.Uri;

/** Where a request goes and what every request carries. */
public interface HostProvider {

    enum SignType {
        DEFAULT
    }

    Uri.Builder getUrlBuilder();

    String getUserAgent();

    void getPlatformSpecificParams(Uri.Builder builder);

    void sign(Uri.Builder builder, SignType type);
}
