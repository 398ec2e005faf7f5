/*
 * Static accessors over one private preferences file. Each getter reads a fixed key and returns
 * its default when the key is absent, and each setter writes the same key through apply(), which
 * updates the in-memory value at once and saves to disk in the background. Purchases and page
 * numbers build the key from a prefix plus the caller's value, so each sku or document path gets
 * its own entry. getAppMetadata reads the manifest instead of the preferences.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;

/**
 * The reader's own settings and small stored values, in the app's SharedPreferences.
 */
public final class TWXPreferences {
    /**
     * Name of the preferences file; changing it makes every getter fall back to its default, since
     * older values stay in the old file.
     */
    private static final String kPreferencesName = "TWXPreferences";

    /**
     * Not instantiable; all access goes through the static methods.
     */
    private TWXPreferences() {
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file to this app, and Android returns the same instance for a
        // given name within the process, so fetching it on each access is cheap.
        return context.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
    }

    // Database
    public static long schemaVersion(Context context) {
        // 0 when nothing was ever stored, as on a fresh install.
        return preferences(context).getLong("schemaVersion", 0);
    }

    public static void setSchemaVersion(long schemaVersion, Context context) {
        preferences(context).edit().putLong("schemaVersion", schemaVersion).apply();
    }

    // Settings
    public static String articlePreloadMode(Context context) {
        return preferences(context).getString("articlePreloadMode", TWXAppConstants.kPreferencePreloadModeWiFi);
    }

    public static void setArticlePreloadMode(String articlePreloadMode, Context context) {
        preferences(context).edit().putString("articlePreloadMode", articlePreloadMode).apply();
    }

    public static boolean sendAnalyticsData(Context context) {
        return preferences(context).getBoolean("sendAnalyticsData", true);
    }

    public static void setSendAnalyticsData(boolean sendAnalyticsData, Context context) {
        preferences(context).edit().putBoolean("sendAnalyticsData", sendAnalyticsData).apply();
    }

    public static boolean showStatusOverlays(Context context) {
        return preferences(context).getBoolean("showStatusOverlays", true);
    }

    public static void setShowStatusOverlays(boolean showStatusOverlays, Context context) {
        preferences(context).edit().putBoolean("showStatusOverlays", showStatusOverlays).apply();
    }

    // Purchases
    public static boolean isRegisteredAsPurchase(String sku, Context context) {
        // A null sku answers false without reading; otherwise the key is the prefix plus the sku,
        // e.g. sku "pro" reads "purchase.pro", which stays false until registerPurchase stores it.
        return sku != null && preferences(context).getBoolean("purchase." + sku, false);
    }

    public static void registerPurchase(String sku, Context context) {
        preferences(context).edit().putBoolean("purchase." + sku, true).apply();
    }

    // Remembered input
    public static String lastLoginUserName(Context context) {
        return preferences(context).getString("lastLoginUserName", "");
    }

    public static void setLastLoginUserName(String userName, Context context) {
        preferences(context).edit().putString("lastLoginUserName", userName).apply();
    }

    public static String lastReportAProblemEmail(Context context) {
        return preferences(context).getString("lastReportAProblemEmail", "");
    }

    public static void setLastReportAProblemEmail(String email, Context context) {
        preferences(context).edit().putString("lastReportAProblemEmail", email).apply();
    }

    public static int pageNumberForDocument(String path, Context context) {
        // Page 0 for a document never saved; the key is "page." plus the path, so a different path
        // string starts again at page 0.
        return preferences(context).getInt("page." + path, 0);
    }

    public static void setPageNumberForDocument(int pageNumber, String path, Context context) {
        preferences(context).edit().putInt("page." + path, pageNumber).apply();
    }

    public static void setSystemBarHeight(int systemBarHeight, Context context) {
        preferences(context).edit().putInt("systemBarHeight", systemBarHeight).apply();
    }

    /**
     * A meta-data value of the application in the manifest, or null when it is absent.
     */
    public static String getAppMetadata(Context context, String key) {
        try {
            // GET_META_DATA is required for metaData to be filled in; without it metaData is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // toString turns non-text values, such as an integer declared in the manifest,
                // into text.
                return value == null ? null : value.toString();
            }
        } catch (Exception e) {
            TWXLogger.error("Failed to read app meta-data: " + key, e);
        }
        return null;
    }
}
