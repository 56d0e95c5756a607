package ru.pelraro.ui.fragments.mailbox.plates.fines.photos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.b_2;
import com.bumptech.glide.request.e;

import java.io.File;

/**
 * Two steps: a URL is fetched to a File, then that File is loaded as a Drawable.
 */
public interface PhotoLoader {

    b_2<File> loadPhotoUrl(String url, e<File> listener, Context context);

    b_2<Drawable> loadPhotoFile(File file, e<Drawable> listener, Context context);
}
