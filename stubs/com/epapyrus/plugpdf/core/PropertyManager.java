// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served: its global
// display settings.
package com.epapyrus.plugpdf.core;

public final class PropertyManager {

    private static boolean useBilateralCoverDisplay = false;

    private PropertyManager() {
    }

    /** In bilateral mode, shows page 0 (the cover) alone and pairs the pages after it. */
    public static void setUseBilateralCoverDisplay(boolean use) {
        useBilateralCoverDisplay = use;
    }

    public static boolean isUseBilateralCoverDisplay() {
        return useBilateralCoverDisplay;
    }
}
