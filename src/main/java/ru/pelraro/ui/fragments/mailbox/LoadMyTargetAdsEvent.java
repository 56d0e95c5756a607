/*
 * Requests ads for one slot from the app's ads manager and, when they arrive, shows them as folder
 * list sections in the owning fragment, which must be both a mailbox fragment and an AdsView.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.logic.ads.AdsManagerProvider;
import ru.pelraro.logic.ads.callbacks.AdsCallback;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.fragments.adapter.FolderEntry;

public class LoadMyTargetAdsEvent<T extends BaseMailboxFragment & AdsView> extends FragmentAccessEvent<T, AdsCallback> {

    private static final long serialVersionUID = -7340115045165951584L;

    private final int mSlot;

    public LoadMyTargetAdsEvent(T fragment, int slot) {
        super(fragment);
        mSlot = slot;
    }

    @Override
    public void access(AccessHolder accessHolder) throws AccessibilityException {
        // The slot number given at construction picks which ads are requested; this event is
        // passed as the listener.
        AdsManagerProvider.get(getAppContextOrThrow()).loadAds(mSlot, this);
    }

    @NonNull
    @Override
    protected AdsCallback getCallHandler(@NonNull final T fragment) {
        return new AdsCallback() {
            @Override
            public void onAdsLoaded(@Nullable List<FolderEntry> entries) {
                // A null list leaves the fragment's sections as they are.
                if (entries != null) {
                    fragment.showSections(entries);
                }
            }
        };
    }

}
