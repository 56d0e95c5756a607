/*
 * Lets gallery pages receive a GalleryParams through fragment arguments and reach the hosting
 * GalleryActivity. Each onResume sets the action bar's Up indicator to the subclass's icon, so the
 * page that resumed last decides the icon.
 */
package ru.pelraro.filemanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;

/** A page of the gallery; it puts its navigation icon on the gallery's toolbar while it shows. */
public abstract class GalleryBaseFragment extends Fragment {

    private static final String ARG_PARAMS = "gallery_params";

    protected static Bundle createArguments(GalleryParams params) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_PARAMS, params);
        return arguments;
    }

    protected GalleryParams getParams() {
        // Reads what createArguments stored; values kept in the arguments Bundle survive
        // recreation, where plain fields would not.
        return (GalleryParams) getArguments().getSerializable(ARG_PARAMS);
    }

    protected GalleryActivity getGallery() {
        // Casts, so these pages must be hosted by a GalleryActivity.
        return (GalleryActivity) getActivity();
    }

    protected abstract int getToolbarNavigationIcon();

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(getToolbarNavigationIcon());
    }

    /** What a page of the gallery shows: the file's path. */
    public static class GalleryParams implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String path;

        public GalleryParams(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
