/*
 * Builds content URIs for files through the support library's FileProvider under the authority
 * package name + ".files". A file outside the provider's configured paths makes getUriForFile
 * throw.
 */
package ru.pelraro.logic.share;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's files that it hands to other apps (a photo it shares), as content URIs of its own
 * authority, so that the receiving app needs no access to the app's storage.
 */
public class MailFileProvider extends FileProvider {

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".files", file);
    }
}
