package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.filemanager.DataListener;
import ru.pelraro.serverapi.MailApiHostProvider;

/** The avatars of accounts and correspondents, as the mail server serves them by address. */
public class AvatarLoader {

    private final Context context;

    public AvatarLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The avatar's address; the server draws the initials of the name where the address has no picture. */
    public String getAvatarUrl(String email, @Nullable String name, int size) {
        Uri.Builder builder = avatar(email);
        if (name != null) {
            builder.appendQueryParameter("name", name);
        }
        return builder.appendQueryParameter("size", String.valueOf(size)).build().toString();
    }

    /** The picture of the address in its own size, loaded on the calling thread; null when there is none. */
    @Nullable
    public BitmapDrawable getDrawable(String email, Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(avatar(email).build().toString()).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Loads the pictures of the gallery's photos and videos (a video's frame) from the device, in the size of their views. */
    public DataListener getGalleryDataListener() {
        return (path, view) -> Glide.with(view).load(new File(path)).into(view);
    }

    private Uri.Builder avatar(String email) {
        return new MailApiHostProvider(context).getUrlBuilder()
                .appendEncodedPath("api/v1/user/avatar")
                .appendQueryParameter("email", email);
    }
}
