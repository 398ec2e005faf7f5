/*
 * Fills the view with the image at one uniform scale, using only a scale matrix with no
 * translation. Because nothing is translated, the image's top-left corner stays at the view's
 * top-left corner and any excess is cut off at the bottom or the right. The matrix is recomputed
 * whenever the view's size or its drawable changes.
 */
package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image to fill the view and crops it from the top, keeping the top edge visible.
 */
public final class TWXTopCropImageView extends ImageView {
    public TWXTopCropImageView(Context context) {
        this(context, null);
    }

    public TWXTopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Runs on each layout, and the scale depends on the new bounds, so the matrix is rebuilt here.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        cropFromTop(r - l, b - t);
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // When this runs before the first layout, the width and height are 0 and cropFromTop does
        // nothing; setFrame applies the scale later.
        super.setImageDrawable(drawable);
        cropFromTop(getWidth(), getHeight());
    }

    private void cropFromTop(int width, int height) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // The larger of the two ratios covers both dimensions. For example, a 300x200 view and a
        // 600x300 image give max(0.5, 0.667) = 0.667, so the image becomes 400x200 and its right
        // 100 pixels are cropped.
        float scale = Math.max((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
