/*
 * Creates a new, uncached ImageLoader per login. Loading only sets the placeholder picture and the
 * login as the view's content description, then runs onLoaded at once on the calling thread, when
 * one is given.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.my.mail.R;

/** The loaders of the accounts' avatars. */
public class ImageLoaderRepository {

    public ImageLoader getImageLoader(String login) {
        return new ImageLoader(login);
    }

    /** Loads the avatar of an account; the app has no avatars of its own, so the placeholder shows. */
    public static class ImageLoader {
        private final String login;

        ImageLoader(String login) {
            this.login = login;
        }

        public void loadAvatar(ImageView view, Runnable onLoaded, Context context) {
            view.setImageResource(R.drawable.avatar_placeholder);
            view.setContentDescription(login);
            if (onLoaded != null) {
                onLoaded.run();
            }
        }
    }
}
