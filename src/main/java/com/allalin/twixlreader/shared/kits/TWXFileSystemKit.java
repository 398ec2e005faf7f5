/*
 * Reports the total and used bytes of the partition that holds the app data directory, taking a
 * fresh StatFs reading on every call.
 */
package com.allalin.twixlreader.shared.kits;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes of the data partition in bytes.
 */
public final class TWXFileSystemKit {

    private TWXFileSystemKit() {
    }

    public static long totalDiskSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long usedDiskSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Available bytes count only what apps may use, so blocks reserved for the system count as
        // used.
        return statFs.getTotalBytes() - statFs.getAvailableBytes();
    }
}
