/*
 * Holds a context and a set of request flags. On request, it adds the platform parameters to a
 * caller's Uri.Builder, but only when the flags ask for them.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.network.RequestFlags;
import ru.pelraro.serverapi.MailApiHostProvider;

/** A request to the mail server (its name says what for), made as its flags say. */
public class ServerRequest {

    private final Context context;
    private final RequestFlags flags;

    public ServerRequest(Context context, String name, RequestFlags flags) {
        this.context = context;
        this.flags = flags;
    }

    /** The parameters that tell the server the platform, when the flags have the request send them. */
    public void getPlatformSpecificParams(Uri.Builder builder) {
        if (flags.hasPlatformParams()) {
            // A new MailApiHostProvider is made on each call; when the flag is off, the builder is
            // left untouched.
            new MailApiHostProvider(context).getPlatformSpecificParams(builder);
        }
    }
}
