package com.allalin.twixlreader.shared.kits;

public final class TWXThemeKit {

    private TWXThemeKit() {
    }

    /**
     * Theme of the app's alert and progress dialogs.
     */
    public static int dialogTheme() {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }
}
