/*
 * Describes one recent file of the quick picker. Every field is fixed except checked, which starts
 * false and which FilePickerPresenterImpl flips on each click of the file's cell.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

/** A file of the quick picker: its picture's shape and turn, a video's duration in seconds (0 for a photo), whether it is ticked. */
public class ThumbnailViewModel {

    private final long id;
    private final String path;
    private final float aspectRatio;
    private final int orientation;
    private final long duration;
    /**
     * The tick is the only mutable state, and it lives in the presenter's current list, so a new
     * load replaces it.
     */
    private boolean checked;

    public ThumbnailViewModel(long id, String path, float aspectRatio, int orientation, long duration) {
        this.id = id;
        this.path = path;
        this.aspectRatio = aspectRatio;
        this.orientation = orientation;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
