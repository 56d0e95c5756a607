/*
 * Holds the container view and, when told that a picture is ready, sets as its background whatever
 * FoldersFragment.createBackgroundDrawable builds for that container.
 */
package ru.pelraro.ui.fragments.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import ru.pelraro.ui.fragments.mailbox.FoldersFragment;

/** Puts the drawer header's background on its container once the picture is decoded. */
public class ImageLoadCallback {

    private final View container;

    public ImageLoadCallback(View container) {
        this.container = container;
    }

    public void onImageLoaded(BitmapDrawable image) {
        container.setBackground(FoldersFragment.createBackgroundDrawable(container));
    }
}
