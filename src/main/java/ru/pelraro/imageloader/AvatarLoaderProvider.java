/*
 * Hands out one shared AvatarLoader. getLoader ignores its account argument, so every account and
 * getImageLoader get the same instance.
 */
package ru.pelraro.imageloader;

/** The avatar loader for an account; every account's avatars come from the same mail server. */
public class AvatarLoaderProvider {

    private final AvatarLoader loader;

    public AvatarLoaderProvider(AvatarLoader loader) {
        this.loader = loader;
    }

    public AvatarLoader getLoader(String account) {
        return loader;
    }

    /** The app's image loader (the same for every account). */
    public AvatarLoader getImageLoader() {
        return loader;
    }
}
