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

    public static void showMessage(@StringRes int messageStringResourceId, Context context) {
        String message = TWXTranslationKit.translate(context, messageStringResourceId);
        showMessage(message, context);
    }

    public static void showMessage(String message, Context context) {
        try {
            int theme = TWXThemeKit.dialogTheme();
            progressDialog = new ProgressDialog(context, theme);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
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
