/*
 * Builds a single ImageView in code and asks the gallery's DataListener to fill it from the path
 * in its arguments; subclasses only pick the Up icon.
 */
package ru.pelraro.filemanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** A photo (or a video's frame) of the gallery on the whole screen. */
public abstract class GalleryPhotoFragment extends GalleryBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView photo = new ImageView(getContext());
        // FIT_CENTER keeps the whole picture visible at its own aspect ratio.
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        getGallery().getDataListener().onDataRequested(getParams().getPath(), photo);
        return photo;
    }

    protected abstract int getPhotoNavigationIconRes();

    @Override
    protected int getToolbarNavigationIcon() {
        return getPhotoNavigationIconRes();
    }
}
