/*
 * Declares a loader that is given a cache once, then loads a path into a view within a width and
 * height, reporting the size to a listener.
 */
package ru.pelraro.filemanager.loaders;

import android.widget.ImageView;

import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailCache;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailSizeListener;

/** Loads the small pictures of the device's files into views, in the background, through a cache. */
public interface AsyncThumbnailLoader {

    void setCache(ThumbnailCache cache);

    void load(String path, ImageView view, int maxWidth, int maxHeight, ThumbnailSizeListener sizeListener);
}
