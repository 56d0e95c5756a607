/*
 * Gives fragment accesses a shared first step: check the storage-write permission before the
 * subclass does its own work. Without the permission, the owner's activity shows the system
 * request, and the access ends by throwing.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.Collections;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;

/**
 * An access that writes to the device's storage: without the permission it asks the user for it
 * and goes no further.
 */
public abstract class WriteExternalStoragePermissionCheckEvent<T extends BaseMailboxFragment, C> extends FragmentAccessEvent<T, C> {

    private static final long serialVersionUID = 4389106613244085235L;

    protected WriteExternalStoragePermissionCheckEvent(T owner) {
        super(owner);
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        T owner = getOwnerOrThrow();
        // Both the owner and the app context are fetched through the throwing getters, so a
        // detached owner also ends the access with an AccessibilityException.
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(getAppContextOrThrow())) {
            ((BaseMailActivity) owner.getActivity()).askPermissions(Collections.singletonList(Permission.WRITE_EXTERNAL_STORAGE),
                    RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
            // Throwing after the request stops this access at once; nothing here runs it again
            // after the user answers.
            throw new AccessibilityException("No permission to write to the storage");
        }
    }
}
