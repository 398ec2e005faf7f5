/*
 * Answers questions about the device and screen from resources, display metrics, the theme and
 * shared preferences. Screen sizes come straight from the display metrics in px, and the scaled
 * variants divide them by TWXPixelKit.density. getUUID is the only method that keeps state, an id
 * stored in private preferences.
 */
package com.allalin.twixlreader.shared.kits;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.allalin.twixlreader.R;

import java.util.UUID;

/**
 * Device facts. Sizes are in px unless the name or comment says scaled units (see TWXPixelKit).
 */
public final class TWXDeviceKit {

    private static final String kDevicePreferences = "TWXDevice";
    private static final String kDeviceUUIDKey = "uuid";
    private static final int kDefaultActionBarHeight = 56;

    private TWXDeviceKit() {
    }

    public static boolean isTablet(Context context) {
        // The answer comes from a boolean resource, so resource qualifiers decide which devices
        // count as tablets.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isPortrait(Context context) {
        // Every orientation other than landscape, including an undefined one, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * "tablet" or "phone".
     */
    public static String twxDeviceType(Context context) {
        return isTablet(context) ? "tablet" : "phone";
    }

    public static String twxDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * A random id made on first use and kept for this installation.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(kDevicePreferences, Context.MODE_PRIVATE);
        // The synchronized method keeps two concurrent first calls from each making and storing a
        // different id.
        String uuid = preferences.getString(kDeviceUUIDKey, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so later calls read this id even
            // before it reaches disk.
            preferences.edit().putString(kDeviceUUIDKey, uuid).apply();
        }
        return uuid;
    }

    public static int getScreenWidth(Context context) {
        // These follow the current orientation: a 1080 x 1920 screen held in landscape gives width
        // 1920 and height 1080.
        return displayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return displayMetrics(context).heightPixels;
    }

    // the shorter side
    public static int getScreenWidthPortrait(Context context) {
        // Independent of orientation, so that screen always gives 1080 here and 1920 below.
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    // the longer side
    public static int getScreenHeightPortrait(Context context) {
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    // the shorter side in scaled units
    public static int getScreenWidthPortraitAsScaledPixels(Context context) {
        // For example, 1080 px at a density of 3 gives 360.
        return Math.round(getScreenWidthPortrait(context) / TWXPixelKit.density(context));
    }

    // scaled units
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            // The attribute holds a complex dimension, turned into px with the display metrics and
            // then into scaled units.
            int px = TypedValue.complexToDimensionPixelSize(value.data, displayMetrics(context));
            return Math.round(px / TWXPixelKit.density(context));
        }
        // Used when the theme does not define the attribute; it is already in scaled units.
        return kDefaultActionBarHeight;
    }

    // scaled units
    public static int getStatusBarHeight(Context context) {
        return Math.round(systemDimension(context, "status_bar_height") / TWXPixelKit.density(context));
    }

    // px: status bar plus navigation bar
    public static int getTotalSystemBarHeight(Activity activity) {
        // Unlike getStatusBarHeight this stays in px; a bar with no system resource adds 0.
        return systemDimension(activity, "status_bar_height") + systemDimension(activity, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system has no such dimension, so a missing bar counts
        // as 0 px.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics displayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
