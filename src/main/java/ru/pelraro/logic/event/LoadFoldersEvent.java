package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.lifecycle.EventOwner;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.ui.folder.presenter.FolderPresenter;

/** Reads the current account's folders, with their counters, for the folder list's presenter. */
public class LoadFoldersEvent extends BasePresenterEvent<FolderPresenter, FolderPresenter> {

    private static final long serialVersionUID = -3180942770360175216L;

    public LoadFoldersEvent(EventOwner<FolderPresenter> owner) {
        super(owner);
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        getOwnerOrThrow().getTarget().setFolders(getDataManagerOrThrow().getRealFolders(holder));
        onEventComplete();
    }

    @NonNull
    @Override
    protected FolderPresenter getCallHandler(@NonNull EventOwner<FolderPresenter> owner) {
        return owner.getTarget();
    }
}
