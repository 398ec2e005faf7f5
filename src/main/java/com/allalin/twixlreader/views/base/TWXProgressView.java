/*
 * Progress bar fixed at a maximum of 100, so callers pass a percentage straight to setProgress.
 */
package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Determinate progress bar from 0 to 100, the percentages the download notifications carry.
 */
public final class TWXProgressView extends ProgressBar {
    /**
     * Determinate mode and the maximum are set on every construction, so any values for them from
     * the style or XML attributes are overridden.
     */
    public TWXProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        setMax(100);
    }

    /**
     * ColorStateList.valueOf gives the same colour for every state, so the bar keeps one tint
     * whether pressed, enabled or disabled.
     */
    public void setBarTintColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
