/*
 * Sets a frame's width from its height. onMeasure passes the width spec through widthSpec, and
 * setAspectRatio asks for a new layout so the next measure uses the new ratio.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame as wide as its height times its aspect ratio (while it has one). */
public class AspectRatioFrameLayout extends FrameLayout {

    private float aspectRatio;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthSpec(aspectRatio, widthMeasureSpec, heightMeasureSpec), heightMeasureSpec);
    }

    /** The width a view of the aspect ratio (none while 0) takes for its height's spec. */
    public static int widthSpec(float aspectRatio, int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED height gives no size to scale from, and the field's default ratio of 0
        // means none is set; in both cases the given width spec is kept.
        if (aspectRatio > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // For an EXACTLY or AT_MOST height of 200 and a ratio of 1.5, the width is EXACTLY
            // 300.
            int width = Math.round(MeasureSpec.getSize(heightMeasureSpec) * aspectRatio);
            return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        return widthMeasureSpec;
    }
}
