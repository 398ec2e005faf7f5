/*
 * Writes one debug log line that describes a view's layout params.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.view.ViewGroup;

import com.allalin.twixlreader.shared.core.TWXLogger;

public final class TWXViewKit {

    private TWXViewKit() {
    }

    /**
     * Logs the size and margins of layout params in debug mode, e.g. "LineParams line-0, item-1:
     * w=320 h=200 margins=0,0,0,0".
     */
    public static void logLayoutParams(ViewGroup.LayoutParams params, String name, String detail, Context context) {
        // The check comes first, so outside debug mode the string is never built.
        if (!TWXDebugKit.isDebugMode() || params == null) {
            return;
        }
        // Width and height may hold MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
        String text = name + " " + detail + ": w=" + params.width + " h=" + params.height;
        // Only params that carry margins print them.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            text += " margins=" + margins.leftMargin + "," + margins.topMargin + "," + margins.rightMargin + "," + margins.bottomMargin;
        }
        TWXLogger.debug(text);
    }
}
