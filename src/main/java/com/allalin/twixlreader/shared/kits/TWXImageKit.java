/*
 * Saves a bitmap to a file, picking the compression format from the file name.
 */
package com.allalin.twixlreader.shared.kits;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TWXImageKit {

    private TWXImageKit() {
    }

    /**
     * Writes the bitmap as PNG for a ".png" file and as JPEG otherwise.
     */
    public static void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
        // The check ignores case, so "Cover.PNG" is also written as PNG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 affects only JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
    }
}
