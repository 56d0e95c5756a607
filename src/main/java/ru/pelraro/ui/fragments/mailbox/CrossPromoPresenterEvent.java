/*
 * The event asks the owner's folder source for the ads of the app wall slot and passes itself as
 * the callback. getCallHandler supplies the handler that takes the loaded entries to the
 * presenter.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.ads.callbacks.AdsCallback;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.ui.appwall.folderlist.FolderListView;
import ru.pelraro.ui.fragments.adapter.FolderEntry;

/**
 * Loads the drawer's app wall, the partner apps of its ad slot, for the presenter, which shows
 * them if it has an app wall.
 */
public class CrossPromoPresenterEvent extends BaseAccessEvent<FolderListView, AdsCallback> {

    private static final long serialVersionUID = 4062355309871153452L;

    public CrossPromoPresenterEvent(FolderListView presenter) {
        super(presenter);
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        // The slot number is read from the app's resources each time the access runs.
        getOwnerOrThrow().getFolderSource().loadAds(getAppContextOrThrow().getResources().getInteger(R.integer.appwall_slot), this);
    }

    @NonNull
    @Override
    protected AdsCallback getCallHandler(@NonNull final FolderListView presenter) {
        return new AdsCallback() {
            @Override
            public void onAdsLoaded(@Nullable List<FolderEntry> entries) {
                // Null entries, or a presenter without an app wall, leave the presenter as it was.
                if (entries != null && presenter.hasAppwall()) {
                    presenter.setAppwallItems(entries);
                }
                // Called in every case, so the event ends even when nothing was shown.
                onEventComplete();
            }
        };
    }
}
