package com.allalin.twixlreader.views.detail.article.util;

import java.io.File;

public final class TWXFileLocator {

    private TWXFileLocator() {
    }

    /**
     * Where a web PDF linked from an item is downloaded to: downloads/fileName in the item's
     * folder. The downloads folder is created.
     */
    public static File getDownloadPathForPDF(String fileName, File unzipLocation) {
        File folder = new File(unzipLocation, "downloads");
        folder.mkdirs();
        return new File(folder, fileName);
    }
}
