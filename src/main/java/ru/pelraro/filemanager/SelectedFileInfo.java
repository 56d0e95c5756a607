/*
 * Wraps an absolute path; both factories go through fromFile, so a file reached either way
 * compares equal.
 */
package ru.pelraro.filemanager;

import java.io.File;
import java.io.Serializable;

/** A file the user chose on the device, known by its path. */
public class SelectedFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String path;

    public SelectedFileInfo(String path) {
        this.path = path;
    }

    public static SelectedFileInfo fromFile(File file) {
        return new SelectedFileInfo(file.getAbsolutePath());
    }

    /** The file of a gallery's thumbnail. */
    public static SelectedFileInfo fromThumbnail(File thumbnail) {
        return fromFile(thumbnail);
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash rest on the path string alone, which lets Selection's sets drop
        // duplicates and find a file through a fresh instance.
        return o instanceof SelectedFileInfo && path.equals(((SelectedFileInfo) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
