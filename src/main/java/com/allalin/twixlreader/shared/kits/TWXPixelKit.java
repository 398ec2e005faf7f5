/*
 * Every helper goes through scaledPixel, so sizes, margins and padding all round the same way from
 * the screen density.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Turns scaled design units (density-independent pixels) into device pixels.
 */
public final class TWXPixelKit {

    private TWXPixelKit() {
    }

    public static int scaledPixel(float value, Context context) {
        // Math.round rounds halves up: at density 1.5, 10 units give 15 pixels, and 3 units give
        // 4.5, which rounds to 5.
        return Math.round(value * density(context));
    }

    /**
     * Both values are scaled, so pass real sizes here. At density 2, -1 (MATCH_PARENT) would
     * become -2, which is WRAP_CONTENT.
     */
    public static RelativeLayout.LayoutParams layoutWithScaledSize(float width, float height, Context context) {
        return new RelativeLayout.LayoutParams(scaledPixel(width, context), scaledPixel(height, context));
    }

    public static void setScaledMargins(ViewGroup.MarginLayoutParams layoutParams, float left, float top, float right, float bottom, Context context) {
        layoutParams.setMargins(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context));
    }

    public static void setScaledPadding(View view, float left, float top, float right, float bottom, Context context) {
        view.setPadding(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context));
    }

    /**
     * This is the display's scale factor, 1.0 on a 160 dpi baseline screen.
     */
    static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
