package com.allalin.twixlreader.shared.kits;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class TWXDrawableKit {

    private TWXDrawableKit() {
    }

    /**
     * Tints icons and spinners. The drawable is mutated first, because one icon resource is tinted
     * with different colours on different screens. A null drawable is ignored.
     */
    public static void setTintColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void setTintColorSrcIn(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
