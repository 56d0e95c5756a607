/*
 * Builds the blur once in create by shrinking the bitmap eightfold with filtering, then lets
 * BitmapDrawable stretch it back over its bounds. setVisibleArea then clips later draws to a band
 * starting at the top of the bounds.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A picture blurred (scaled down and drawn scaled up), drawn only over its visible area: a height
 * under a top inset.
 */
public class BlurredDrawable extends BitmapDrawable {

    private static final int SCALE = 8;

    /**
     * -1 means no visible area has been set, so the whole drawable is drawn.
     */
    private int visibleHeight = -1;
    private int topInset;

    private BlurredDrawable(Context context, Bitmap blurred) {
        super(context.getResources(), blurred);
    }

    public static BlurredDrawable create(Context context, Bitmap bitmap) {
        // Each side is kept at least 1px, so very small bitmaps still scale; for example, 100x5
        // becomes 12x1.
        int width = Math.max(1, bitmap.getWidth() / SCALE);
        int height = Math.max(1, bitmap.getHeight() / SCALE);
        return new BlurredDrawable(context, Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public void setVisibleArea(int height, int topInset) {
        this.visibleHeight = height;
        this.topInset = topInset;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (visibleHeight >= 0) {
            canvas.save();
            // The band ends topInset plus visibleHeight below the top of the bounds; for example,
            // an inset of 24 and a height of 300 draw the first 324px.
            canvas.clipRect(getBounds().left, getBounds().top, getBounds().right, getBounds().top + topInset + visibleHeight);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
