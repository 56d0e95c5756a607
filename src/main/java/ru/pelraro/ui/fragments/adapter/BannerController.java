/*
 * Serves as the callbacks that BannersAdapter gets through attach; onBannerClosed then receives
 * the closed banner's position.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;

/** Handles what the user does with the banners of a list of its activity. */
public class BannerController implements BannerHolder.BannerCallbacks {

    public BannerController(Activity activity) {
    }

    @Override
    public void onBannerClosed(int position) {
    }
}
