/*
 * Shows a modal spinner dialog with a message and later closes it, keeping the current dialog in
 * one static field shared by both calls. Each showMessage call builds a new dialog and overwrites
 * that field, so dismiss closes only the most recent one.
 */
package com.allalin.twixlreader.views.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.widget.ProgressBar;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.kits.TWXThemeKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

public final class TWXProgressHUD {
    private static ProgressDialog progressDialog;

    /**
     * Resolves the string resource through the translation kit, then defers to the String
     * overload.
     */
    public static void showMessage(@StringRes int messageStringResourceId, Context context) {
        showMessage(TWXTranslationKit.translate(context, messageStringResourceId), context);
    }

    public static void showMessage(String message, Context context) {
        try {
            progressDialog = new ProgressDialog(context, TWXThemeKit.dialogTheme());
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            // The progress bar exists only once the dialog is on screen, so its spinner is tinted
            // gray from the show callback rather than before show().
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    try {
                        ProgressBar progress = progressDialog.findViewById(android.R.id.progress);
                        Drawable progressDrawable = progress.getIndeterminateDrawable();
                        TWXDrawableKit.setTintColor(progressDrawable, Color.GRAY);
                    } catch (Exception e) {
                        TWXLogger.error(e);
                    }
                }
            });
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public static void dismiss() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            TWXLogger.error(e);
        }
    }
}
