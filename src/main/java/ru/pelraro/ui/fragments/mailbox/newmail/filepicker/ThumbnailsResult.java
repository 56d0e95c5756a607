/*
 * Carries the list of thumbnail view models that a command found. The getter returns the same list
 * reference that the constructor was given.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import java.util.List;

/** The recent media that a thumbnails command found. */
public class ThumbnailsResult {

    private final List<ThumbnailViewModel> thumbnails;

    public ThumbnailsResult(List<ThumbnailViewModel> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public List<ThumbnailViewModel> getThumbnails() {
        return thumbnails;
    }
}
