/*
 * The folder id is a boxed Long, so it may be null.
 */
package ru.pelraro.ui;

/** The activity that shows the folder chosen in the drawer. */
public interface ActivityReceiver {

    void onFolderSelected(Long folderId);
}
