/*
 * Sets the contract between the quick file picker's view and its logic. loadThumbnails fills the
 * view, loadThumbnail draws one cell, and clicks are turned into ticks, passed to the
 * DataChangeListener, or sent as UiCallback requests to the screen.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.widget.ImageView;

/** The quick file picker of the write screen: the device's recent photos and videos, ticked to be attached. */
public interface FilePickerPresenter {

    /** Lists the recent media, or tells the view that storage may not be read. */
    void loadThumbnails();

    /**
     * The picture is loaded into the view within maxWidth by maxHeight, and sizeListener receives
     * its real size once it is known.
     */
    void loadThumbnail(ThumbnailViewModel item, ImageView view, int maxWidth, int maxHeight, ThumbnailSizeListener sizeListener);

    /**
     * The position indexes the list last given to the view.
     */
    void onThumbnailClicked(int position);

    void onOpenAllMediaClicked();

    void onRequestPermissionClicked();

    /** What the picker asks of its screen. */
    interface UiCallback {
        void openAllMedia();

        void requestPermission();
    }

    /** Told when a file is ticked to be attached, or let go. */
    interface DataChangeListener {
        void onFileChecked(String path, boolean checked);
    }

    /** How many of the most recent files the picker offers. */
    class Parameters {
        private final int limit;

        public Parameters(int limit) {
            this.limit = limit;
        }

        public int getLimit() {
            return limit;
        }
    }
}
