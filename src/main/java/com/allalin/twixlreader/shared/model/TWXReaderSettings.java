/*
 * Reads reader configuration from the bundled "twx_settings.json" asset, parsed once and cached in
 * a static field, and derives app-wide values from it. Every setting goes through getString or
 * getBoolean, which fall back to the caller's default when the key is absent or the lookup throws.
 * Whether "twxApplicationId" is set decides reviewer versus plain app type, and that choice drives
 * the colors, app name, refresh interval and crash-reporting checks. maxCacheSize combines the
 * configured cache size with disk figures and the project's offline mode.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXFileSystemKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TWXReaderSettings {
	// Properties
	private static JSONObject settings;

	// Constructor
	private TWXReaderSettings() {
	}

	// Preferences
	public static int defaultRefreshIntervalInMinutes(Context context) {
		// Reviewer builds refresh every 5 minutes, plain apps every 30.
		return (appType(context) == TWXAppType.TWXAppTypeReviewer) ? 5 : 30;
	}

	public static String apiUrlString(Context context) {
		String url = getString("twxApiUrl", "https://platform.allalin.com/api/2", context);
		if (!url.endsWith("/"))
			url += "/";
		return url;
	}

	private static String environment(Context context) {
		return getString("twxEnvironment", "production", context);
	}

	public static String publicKey(Context context) {
		return getString("twxAndroidPublicKey", "", context);
	}

	// App Type
	public enum TWXAppType {
		TWXAppTypeReviewer, TWXAppTypePlain,
	}

	public static String appBuildType(Context context) {
		return getString("twxAppBuildType", "", context);
	}

	public static String appIdentifier(Context context) {
		return context.getPackageName();
	}

	public static String androidVersion() {
		return Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
	}

	public static String environmentName(Context context) {
		// Only the "local" environment has a visible name, the API URL itself; every other
		// environment yields an empty string.
		return (environment(context).equals("local")) ? apiUrlString(context) : "";
	}

	public static TWXAppType appType(Context context) {
		// The type rests only on whether the key exists: a missing key yields null and so
		// reviewer, while any stored value, even an empty one, yields plain.
		return (applicationId(context) == null) ? TWXAppType.TWXAppTypeReviewer : TWXAppType.TWXAppTypePlain;
	}

	public static int appTintColor(Context context) {
		// Reviewer builds are red when the version name contains "beta" and a fixed pink
		// otherwise; plain apps use the shared default tint.
		return (appType(context) == TWXAppType.TWXAppTypeReviewer) ? ((isBetaVersion(context)) ? Color.RED : TWXColorKit.parseColor("E41382")) : TWXColorKit
				.parseColor(TWXAppConstants.kDefaultAppTintColor);
	}

	public static int navBarBackgroundColor(Context context) {
		return (appType(context) == TWXAppType.TWXAppTypeReviewer) ? ((isBetaVersion(context)) ? Color.RED : TWXColorKit.parseColor("E41382")) : Color.WHITE;
	}

	public static int navBarForegroundColor(Context context) {
		return (appType(context) == TWXAppType.TWXAppTypeReviewer) ? Color.WHITE : Color.BLACK;
	}

	public static int navBarTintColor(Context context) {
		return (appType(context) == TWXAppType.TWXAppTypeReviewer) ? Color.WHITE : TWXColorKit.parseColor(TWXAppConstants.kDefaultAppTintColor);
	}

	public static int selectionHighlightColor(Context context) {

		String color = getString("twxSelectionHighlightColor", "40DDDDDD", context);
		return TWXColorKit.parseColor(color);
	}

	public static String applicationId(Context context) {
		return getString("twxApplicationId", null, context);
	}

	public static boolean isBetaVersion(Context context) {
		// appVersion returns "" when the package lookup fails, so this is then false; the match
		// ignores case, so "2.1-Beta3" counts as beta.
		return appVersion(context).toLowerCase().contains("beta");
	}

	public static boolean showInteractiveElements(Context context) {
		return getBoolean("twxShowInteractiveElements", false, context);
	}

	// Twixl API info
	public static String twixlVersion(Context context) {
		return getString("twxTwixlVersion", "", context);
	}

	/**
	 * Packs major and minor into one comparable int: "3.2-beta" becomes "3.2", then ["3","2"],
	 * then 3000 and 2000, formatted as "30002000". A non-numeric part makes Integer.parseInt
	 * throw.
	 */
	public static int twixlVersionAsInt(Context context) {
		int multiplier = 1000;

		/*
		 * Parse version into major / minor
		 */
		String version = twixlVersion(context).split("-")[0];
		// LITERAL makes "." split on a dot rather than match any character.
		String[] versions = Pattern.compile(".", Pattern.LITERAL).split(version);

		// An empty or single-part version such as "" or "3" is treated as 1.0, giving 10000000.
		if (versions.length < 2) {
			versions = new String[] { "1", "0" };
		}

		int major = Integer.parseInt(versions[0]) * multiplier;
		int minor = Integer.parseInt(versions[1]) * multiplier;

		/*
		 * Parse version to integer number
		 */
		String versionStr = String.format("%04d%04d", major, minor);

		return Integer.parseInt(versionStr);
	}

	public static String twixlBuild(Context context) {
		return getString("twxTwixlBuildNumber", "", context);
	}

	// App Info
	public static String appName(Context context) {
		// Reviewer builds show the full_app_name resource, plain apps show app_name.
		return (appType(context) == TWXAppType.TWXAppTypeReviewer) ? TWXTranslationKit.translate(context, R.string.full_app_name) : TWXTranslationKit
				.translate(context, R.string.app_name);
	}

	public static String appVersion(Context context) {
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;

		} catch (Exception ex) {
			TWXLogger.error("Failed to get app version", ex);
		}
		// Empty when the package lookup threw.
		return version;
	}

	public static String fullAppName(Context context) {
		return appName(context) + " " + appVersion(context);
	}

	public static Long maxCacheSize(Context context) {
		// The configured value is a byte count stored as text; a non-numeric value makes
		// Long.parseLong throw.
		long maxCacheSize = Long.parseLong(getString("twxMaxCacheSize", "750000000", context));

		long diskSpaceAvailable = TWXFileSystemKit.totalDiskSpace();
		long diskSpaceUsed = TWXFileSystemKit.usedDiskSpace();
		// Total disk space, despite the variable name; 95% of it is the most the app lets used
		// space plus cache reach.
		long maximumDiskSpaceUsed = (long) (diskSpaceAvailable * 0.95);

		TWXLogger.info("Disk Space (used / total > max): " + TWXFileKit.formattedFileSize(diskSpaceUsed) + " / " + TWXFileKit.formattedFileSize(diskSpaceAvailable) + " > "
				+ TWXFileKit.formattedFileSize(maximumDiskSpaceUsed), context);

		if (appType(context) == TWXAppType.TWXAppTypePlain) {
			TWXProject app = TWXContentRepository.projectById(applicationId(context), context);
			if (app != null && app.isOfflineMode()) {
				// Offline mode raises the limit to the 95% ceiling, and the clamp below then trims
				// it to all remaining space up to that ceiling.
				maxCacheSize = maximumDiskSpaceUsed;
				TWXLogger.info("App is using offline mode, disabling cache", context);
			}
		}

		// Example: 10 GB total and 9 GB used give a 9.5 GB ceiling; 9 GB plus 750 MB exceeds it,
		// so the cache gets 0.5 GB. When used space is already past 95%, the result is negative.
		if (diskSpaceUsed + maxCacheSize > maximumDiskSpaceUsed) {
			maxCacheSize = maximumDiskSpaceUsed - diskSpaceUsed;
		}

		TWXLogger.info("Maximum cache size: " + TWXFileKit.formattedFileSize(maxCacheSize), context);
		return maxCacheSize;
	}

	public static boolean enableCrashReporting(Context context) {
		boolean enableCrashReporting = true;

		// Debug mode always turns reporting off. Outside debug mode, reviewer builds keep it on,
		// and plain apps need a non-empty "io.fabric.ApiKey" metadata value.
		if (TWXDebugKit.isDebugMode()) {
			enableCrashReporting = false;
		} else if (appType(context) != TWXAppType.TWXAppTypeReviewer) {
			if (TextUtils.isEmpty(TWXPreferences.getAppMetadata(context, "io.fabric.ApiKey"))) {
				enableCrashReporting = false;
			}
		}

		return enableCrashReporting;
	}

	/*
	 * File access methods
	 */
	public static String getString(String name, String defaultValue, Context context) {
		// org.json's getString also converts non-string values such as numbers to text. Any
		// exception is swallowed, leaving the default.
		JSONObject settings = getSettings(context);
		String result = defaultValue;
		try {
			if (settings.has(name)) {
				result = settings.getString(name);
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public static boolean getBoolean(String name, boolean defaultValue, Context context) {
		JSONObject settings = getSettings(context);
		boolean result = defaultValue;
		try {
			if (settings.has(name)) {
				// Accepts JSON booleans or the strings "true"/"false"; any other value throws and
				// the default is kept.
				result = settings.getBoolean(name);
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public static JSONObject getSettings(Context context) {
		JSONObject result;
		try {
			// Lazy load on first use. If reading or parsing fails, the field stays null, so each
			// later call tries again.
			if (settings == null) {
				InputStream is = context.getAssets().open("twx_settings.json");
				int size = is.available();

				byte[] buffer = new byte[size];
				is.read(buffer);

				String json = new String(buffer);

				settings = new JSONObject(json);
			}
			result = settings;
		} catch (Exception ex) {
			// The fresh empty object is not cached and has no keys, so every getter returns its
			// default.
			result = new JSONObject();
		}
		return result;
	}
}
