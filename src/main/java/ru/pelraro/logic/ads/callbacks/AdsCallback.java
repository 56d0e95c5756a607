/*
 * Receives app-wall entries; MyTargetAdsManagerImpl passes null when there are none or the load
 * failed.
 */
package ru.pelraro.logic.ads.callbacks;

import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.FolderEntry;

/** Gets the entries of an app wall. */
public interface AdsCallback {
    void onAdsLoaded(@Nullable List<FolderEntry> entries);
}
