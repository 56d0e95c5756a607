/*
 * Receives the list, the permission state and single-cell tick changes from the file picker's
 * presenter.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import java.util.List;

/** Shows what the file picker's presenter gives it. */
public interface FilePickerView {

    void setThumbnails(List<ThumbnailViewModel> thumbnails);

    void setPermissionMissing(boolean permissionMissing);

    void notifyChecked(int position);
}
