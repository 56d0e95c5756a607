package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;

/**
 * The ad banners of a folder's list: the ads served to the app for the folder. No ad network
 * serves this build, so a folder has none.
 */
public class BannersAdapter {

    public BannersAdapter(Context context, Activity activity, long folderId) {
    }

    public int getCount() {
        return 0;
    }

    public void attach(BannerHolder.BannerCallbacks callback) {
    }

    public void attach(BannerController controller) {
    }

    public void detach() {
    }

    /** An activity that shows the banners of its lists. */
    public interface BannerCallbacks {
    }
}
