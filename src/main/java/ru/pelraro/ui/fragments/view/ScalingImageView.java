/*
 * Recomputes its image matrix whenever the drawable, the orientation or the frame changes, but
 * only after enableScaling has switched the scale type to MATRIX. Its width comes from
 * AspectRatioFrameLayout.widthSpec, given the aspect ratio and both incoming specs.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.AspectRatioFrameLayout;

/**
 * A picture turned by its orientation (degrees) and, once scaling is on, scaled to fill the view,
 * centred; with an aspect ratio the view is as wide as its height times it.
 */
public class ScalingImageView extends AppCompatImageView {

    private boolean scaling;
    private int orientation;
    private float aspectRatio;

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScaling() {
        scaling = true;
        setScaleType(ScaleType.MATRIX);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        updateMatrix();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(AspectRatioFrameLayout.widthSpec(aspectRatio, widthMeasureSpec, heightMeasureSpec), heightMeasureSpec);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0 and nothing is set; setFrame calls back here once the size
        // is known.
        if (!scaling || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // At 90 or 270 degrees the picture's width and height swap on screen.
        boolean turned = orientation % 180 != 0;
        // Taking the larger ratio makes the picture cover the view and crop the rest. For example,
        // a 200x100 view and an unturned 100x100 picture give max(2, 1) = 2, so the picture is
        // 200x200 with half its height cut off.
        float scale = Math.max(getWidth() / (float) (turned ? height : width), getHeight() / (float) (turned ? width : height));
        Matrix matrix = new Matrix();
        // The picture is centred on the origin, turned there, scaled, and then moved to the view's
        // centre. The post calls apply in exactly that order.
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(orientation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }
}
