/*
 * Reads the current account's real folders from the data manager in one call, hands them to the
 * owning dialog, and then completes. The dialog serves as both owner and call handler.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.dialogs.BaseDialogFragment;

/** Reads the current account's folders for a dialog that offers them. */
public class LoadRealFoldersEvent<T extends BaseDialogFragment & LoadRealFoldersEvent.Owner> extends FragmentAccessEvent<T, LoadRealFoldersEvent.Owner> {

    private static final long serialVersionUID = 5215981230958839640L;

    public LoadRealFoldersEvent(T owner) {
        super(owner);
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        // If either lookup throws, the dialog gets nothing and the event is not completed here.
        getOwnerOrThrow().onFoldersLoaded(getDataManagerOrThrow().getRealFolders(holder));
        onEventComplete();
    }

    @NonNull
    @Override
    protected Owner getCallHandler(@NonNull T owner) {
        return owner;
    }

    public interface Owner {
        void onFoldersLoaded(List<MailBoxFolder> folders);
    }
}
