/*
 * BannersAdapter calls onBannerClosed when a banner's close button is tapped.
 */
package ru.pelraro.ui.fragments.adapter;

/** A banner's row of a mail list. */
public interface BannerHolder {

    /** Told what the user does with a banner. */
    interface BannerCallbacks {
        void onBannerClosed(int position);
    }
}
