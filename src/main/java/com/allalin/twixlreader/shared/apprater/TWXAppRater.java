package com.allalin.twixlreader.shared.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXThemeKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import needle.Needle;

/**
 * Asks the reader to rate the app in the store when the project asks for it
 * (promptForAppStoreRating). Each successful sync of such a project counts as one use; after
 * kUsesUntilPrompt uses the question is asked. "Later" starts the count again, "Rate" and
 * "No, thanks" end the asking for good.
 */
public final class TWXAppRater {
    private static final String kPreferencesName = "TWXAppRater";
    private static final String kUsesKey = "uses";
    private static final String kDoneKey = "done";
    private static final int kUsesUntilPrompt = 5;

    private TWXAppRater() {
    }

    /**
     * Runs on the API thread right after the sync. The project is read here and not kept.
     */
    public static void configureWithProject(TWXProject project, Context context) {
        if (project == null || !project.getPromptForAppStoreRating() || !(context instanceof Activity)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        if (preferences.getBoolean(kDoneKey, false)) {
            return;
        }
        int uses = preferences.getInt(kUsesKey, 0) + 1;
        preferences.edit().putInt(kUsesKey, uses).apply();
        if (uses >= kUsesUntilPrompt) {
            final Activity activity = (Activity) context;
            Needle.onMainThread().execute(new Runnable() {
                @Override
                public void run() {
                    showPrompt(activity);
                }
            });
        }
    }

    private static void showPrompt(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        final SharedPreferences preferences = activity.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        preferences.edit().putInt(kUsesKey, 0).apply();

        String appName = TWXReaderSettings.appName(activity);
        new AlertDialog.Builder(activity, TWXThemeKit.dialogTheme())
                .setTitle(activity.getString(R.string.apprater_title, appName))
                .setMessage(activity.getString(R.string.apprater_message, appName))
                .setPositiveButton(R.string.apprater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(kDoneKey, true).apply();
                        openStore(activity);
                    }
                })
                .setNeutralButton(R.string.apprater_later, null)
                .setNegativeButton(R.string.apprater_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(kDoneKey, true).apply();
                    }
                })
                .show();
    }

    private static void openStore(Activity activity) {
        // The store app first, else the store page in a browser.
        for (String url : new String[]{"market://details?id=", "https://play.google.com/store/apps/details?id="}) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + activity.getPackageName())));
                return;
            } catch (ActivityNotFoundException e) {
                TWXLogger.warn("Cannot open " + url);
            }
        }
    }
}
