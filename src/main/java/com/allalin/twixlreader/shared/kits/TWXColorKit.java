package com.allalin.twixlreader.shared.kits;

import android.graphics.Color;

import com.allalin.twixlreader.shared.core.TWXLogger;

public final class TWXColorKit {

    private TWXColorKit() {
    }

    /**
     * Parses "RRGGBB" or "AARRGGBB", with or without a leading '#'. Anything else is logged and
     * gives black.
     */
    public static int parseColor(String hexColor) {
        String hex = hexColor == null ? "" : hexColor.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            if (hex.length() == 6) {
                return Color.rgb(Integer.parseInt(hex.substring(0, 2), 16), Integer.parseInt(hex.substring(2, 4), 16), Integer.parseInt(hex.substring(4, 6), 16));
            } else if (hex.length() == 8) {
                return (int) Long.parseLong(hex, 16);
            }
        } catch (NumberFormatException e) {
            // logged below
        }
        TWXLogger.warn("Invalid color: " + hexColor);
        return Color.BLACK;
    }

    /**
     * True when the perceived luminance is above one half.
     */
    public static boolean colorIsLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
}
