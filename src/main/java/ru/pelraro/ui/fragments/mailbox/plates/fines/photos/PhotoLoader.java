/*
 * Wraps Glide in two steps: loadPhotoUrl fetches a URL into a File, and loadPhotoFile turns a File
 * into a Drawable, each returning a FutureTarget and reporting to a RequestListener.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public interface PhotoLoader {

    FutureTarget<File> loadPhotoUrl(String url, RequestListener<File> listener, Context context);

    FutureTarget<Drawable> loadPhotoFile(File file, RequestListener<Drawable> listener, Context context);
}
