/*
 * Passes every touch to a ScaleGestureDetector whose listener scales the whole view, not its image
 * matrix, equally on both axes around the view's pivot.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A picture fitted to the screen that the user zooms with two fingers (up to four times).
 */
public class ImageTransformerView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;

    public ImageTransformerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current X scale times the gesture's factor, kept between 1
                // and 4; for example, 3 times 1.5 gives 4, and 1.2 times 0.5 gives 1.
                float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), MAX_SCALE));
                setScaleX(scale);
                // Y follows X, so the two scales never differ.
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }
}
