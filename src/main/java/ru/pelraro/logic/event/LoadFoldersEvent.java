/*
 * Sends the folders kept now to the presenter at once, then asks the data manager to refresh them,
 * passing this event as the callback. The call handler made for the owner reads the folders again
 * on success and completes the event on both success and error. The holder is stored on access
 * because that handler needs it later.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.folder.presenter.FolderPresenter;

/**
 * Gives the folder list's presenter the current account's folders, with their counters: those kept
 * here at once, then those the server gives.
 */
public class LoadFoldersEvent extends BaseAccessEvent<FolderPresenter, DataManager.Callback> {

    private static final long serialVersionUID = -3180942770360175216L;

    /**
     * Transient, so it holds a value only after an access in this process; the success handler
     * reads it.
     */
    private transient AccessHolder holder;

    public LoadFoldersEvent(FolderPresenter owner) {
        super(owner);
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        this.holder = holder;
        getOwnerOrThrow().setFolders(getDataManagerOrThrow().getRealFolders(holder));
        getDataManagerOrThrow().refreshFolders(holder, this);
    }

    @NonNull
    @Override
    protected DataManager.Callback getCallHandler(@NonNull final FolderPresenter owner) {
        return new DataManager.Callback() {
            @Override
            public void onSuccess() {
                try {
                    owner.setFolders(getDataManagerOrThrow().getRealFolders(holder));
                } catch (AccessibilityException e) {
                    // the account is gone: its folders stay as they were shown
                }
                onEventComplete();
            }

            @Override
            public void onError() {
                onEventComplete();
            }
        };
    }
}
