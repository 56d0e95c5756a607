package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.ui.folder.presenter.FolderPresenter;

/** Reads the current account's folders, with their counters, for the folder list's presenter. */
public class LoadFoldersEvent extends BaseAccessEvent<FolderPresenter, FolderPresenter> {

    private static final long serialVersionUID = -3180942770360175216L;

    public LoadFoldersEvent(FolderPresenter owner) {
        super(owner);
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        getOwnerOrThrow().setFolders(getDataManagerOrThrow().getRealFolders(holder));
        onEventComplete();
    }

    @NonNull
    @Override
    protected FolderPresenter getCallHandler(@NonNull FolderPresenter owner) {
        return owner;
    }
}
