/*
 * Sets a thumbnail cell's shape once its picture's size is known. The picture width is clamped and
 * divided by the height, and the same ratio goes to both the cell's frame and its image.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

/** Once a thumbnail is loaded, gives its cell the picture's shape, its width kept between the cells' least and most. */
public class ThumbnailSizeListener {

    private final FilePickerAdapter.ThumbnailViewHolder holder;
    private final int minWidth;
    private final int maxWidth;

    public ThumbnailSizeListener(FilePickerAdapter.ThumbnailViewHolder holder, int minWidth, int maxWidth) {
        this.holder = holder;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
    }

    /** The size of the loaded picture, scaled to the cells' height. */
    public void onSizeReady(int width, int height) {
        // With min 100, max 400 and a 600×300 picture, the ratio is 400/300 ≈ 1.33; a 50×200
        // picture gives 100/200 = 0.5.
        float aspectRatio = (float) Math.max(minWidth, Math.min(maxWidth, width)) / height;
        holder.getAspectLayout().setAspectRatio(aspectRatio);
        holder.getThumbnail().setAspectRatio(aspectRatio);
    }
}
