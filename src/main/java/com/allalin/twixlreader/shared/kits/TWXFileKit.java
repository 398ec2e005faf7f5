package com.allalin.twixlreader.shared.kits;

import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * File helpers; paths are absolute path strings.
 */
public final class TWXFileKit {

    private TWXFileKit() {
    }

    /**
     * The folder of that name in the app's cache dir (not created here).
     */
    public static String cachesPath(String folderName, Context context) {
        return new File(context.getCacheDir(), folderName).getAbsolutePath();
    }

    public static void createDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists() && !directory.mkdirs()) {
            TWXLogger.error("Failed to create directory: " + path);
        }
    }

    public static void recreateDirectory(String path) {
        deleteRecursive(path);
        createDirectory(path);
    }

    public static void deleteRecursive(String path) {
        deleteRecursive(new File(path));
    }

    public static void deleteRecursive(File file) {
        FileUtils.deleteQuietly(file);
    }

    /**
     * Deletes a file, or a directory with its contents.
     */
    public static void deleteItem(String path) {
        deleteRecursive(path);
    }

    /**
     * The names (not paths) of the entries in a directory; empty when there are none.
     */
    public static ArrayList<String> listContentsOfPath(String path) {
        String[] names = new File(path).list();
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    /**
     * Size in bytes, with all contents for a directory; 0 when missing.
     */
    public static long fileSize(String path) {
        File file = new File(path);
        return file.exists() ? FileUtils.sizeOf(file) : 0;
    }

    /**
     * E.g. "512 B", "1.2 MB".
     */
    public static String formattedFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * Moves a file or directory, replacing what is at the destination. Moving a path onto itself
     * does nothing.
     */
    public static void moveItemFromPath(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
            return;
        }
        deleteRecursive(to);
        if (!from.renameTo(to)) {
            try {
                if (from.isDirectory()) {
                    FileUtils.moveDirectory(from, to);
                } else {
                    FileUtils.moveFile(from, to);
                }
            } catch (IOException e) {
                TWXLogger.error("Failed to move " + fromPath + " to " + toPath, e);
            }
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static JSONObject readJsonObjectFromFile(String path) throws IOException, JSONException {
        return new JSONObject(FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8));
    }
}
