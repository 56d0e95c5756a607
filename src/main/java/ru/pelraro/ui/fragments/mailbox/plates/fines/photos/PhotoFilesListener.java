/*
 * Callback told of a photo file change, with a file to exclude and a target file.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos;

import java.io.File;

public interface PhotoFilesListener {
    void onPhotoFilesChanged(File excludeFile, File targetFile);
}
