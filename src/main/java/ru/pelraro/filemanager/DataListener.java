/*
 * A single callback that receives a file path and the ImageView to fill.
 */
package ru.pelraro.filemanager;

import android.widget.ImageView;

/** Puts the picture of a file of the gallery (a photo, or a video's frame) into a view. */
public interface DataListener {

    void onDataRequested(String path, ImageView view);
}
