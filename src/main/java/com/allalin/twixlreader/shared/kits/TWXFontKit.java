package com.allalin.twixlreader.shared.kits;

import android.graphics.Typeface;

import com.allalin.twixlreader.shared.core.TWXLogger;

import java.io.File;

/**
 * Font sizes (sp) and styles of the base font, and loading of downloaded custom font files.
 */
public final class TWXFontKit {

    public static final float kDefaultFontSize = 15;
    public static final float kDefaultTitleFontSize = 17;

    private TWXFontKit() {
    }

    public static int baseFontTypeFace() {
        return Typeface.NORMAL;
    }

    public static int boldBaseFontTypeFace() {
        return Typeface.BOLD;
    }

    /**
     * The factor is relative to the default font size, e.g. 0.9 gives a slightly smaller text.
     */
    public static float scaledFontSize(double factor) {
        return (float) (kDefaultFontSize * factor);
    }

    /**
     * Loads a custom font file (such as a TWXCustomFont download). A missing or unreadable file
     * gives the default typeface.
     */
    public static Typeface typefaceFromFile(String path) {
        if (path == null || !new File(path).isFile()) {
            TWXLogger.warn("Custom font not found: " + path);
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromFile(path);
        } catch (Exception e) {
            TWXLogger.error("Failed to load custom font: " + path, e);
            return Typeface.DEFAULT;
        }
    }
}
