/*
 * Shows a web-based entitlements sign-in form in a dialog and interprets the custom URLs the page
 * navigates to. show() stores the project, context and required flag in static fields, sizes a
 * WebView and loads the sign-in form URL. It then replaces any dialog already on screen and
 * arranges for the given callback to run on the main thread when the dialog is dismissed. Every
 * navigation in the WebView goes through handleUrls, which reloads the form, closes the dialog,
 * fetches or clears the entitlement token, or runs a sign-in task and then loads a success or
 * error page. Links it does not recognise are left for the WebView to load.
 */
package com.allalin.twixlreader.views.entitlements;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXEntitlementsSigninTask;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXJavaScriptKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.base.TWXWebView;

import needle.Needle;

/**
 * Only one entitlements dialog exists at a time. handleUrls uses the static fields stored by the
 * latest show(); each dialog's dismiss listener calls the callback given with it.
 */
public class TWXEntitlementsDialog {

    /**
     * This field holds the current dialog; it is replaced on each show(), and any previous dialog
     * is dismissed first.
     */
    public static AlertDialog alert;
    /**
     * handleUrls and its sign-in completion read these static fields instead of taking them as
     * arguments.
     */
    private static Context mContext;
    private static TWXProject mProject;
    private static boolean mIsRequired;

    private void TWXEntitlementsDialog() { }


    public static void show(TWXProject project, boolean isRequired, final TWXCallback onDismiss, Context context) {
        mContext = context;
        mProject = project;
        mIsRequired = isRequired;

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Phones use 80% of each screen dimension, which gives a rectangle.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

        int dialogWidth = (int) (TWXDeviceKit.getScreenWidth(context) * 0.80);
        int dialogHeight = (int) (TWXDeviceKit.getScreenHeight(context) * 0.80);

        // Tablets get a square dialog sized from the shorter screen side: a 1600 by 2560 portrait
        // screen gives 1280 by 1280, and the landscape branch uses the height, again the shorter
        // side.
        if (isTablet) {
            if ((TWXDeviceKit.getScreenHeight(context) > TWXDeviceKit.getScreenWidth(context))) {
                // portrait
                dialogWidth = (int) (TWXDeviceKit.getScreenWidth(context) * 0.80);
                dialogHeight = (int) (TWXDeviceKit.getScreenWidth(context) * 0.80);

            } else {
                // landscape
                dialogWidth = (int) (TWXDeviceKit.getScreenHeight(context) * 0.80);
                dialogHeight = (int) (TWXDeviceKit.getScreenHeight(context) * 0.80);
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because the builder attaches the view to the
        // dialog itself.
        @SuppressLint("InflateParams") View entitlementsFormLayout = inflater.inflate(R.layout.layout_entitlements, null);
        alertDialogBuilder.setView(entitlementsFormLayout);

        TWXWebView wv = entitlementsFormLayout.findViewById(R.id.wvEntitlementsSignup);
        wv.getSettings().setJavaScriptEnabled(true);

        ViewGroup.LayoutParams params = wv.getLayoutParams();
        params.width = dialogWidth;
        params.height = dialogHeight;
        wv.setLayoutParams(params);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; handleUrls returns
                // false only for ordinary links.
                return handleUrls(url, view);
            }
        });

        // The form URL carries the project's current entitlement token as its "token" parameter.
        String url = TWXEntitlementsUtil.urlForAction(project, "signin_form", "token", project.getEntitlementToken(), context);
        wv.loadUrl(url);

        alertDialogBuilder.setCancelable(true);

        // Dismissing the old dialog fires that dialog's own listener, so its callback still runs
        // even though a new dialog takes its place.
        if (alert != null) {
            alert.dismiss();
        }
        alert = alertDialogBuilder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TWXLogger.debug("entitlements onDismiss");
                // The callback given with this dialog, so dismissing an older dialog does not call
                // the one of the latest show().
                if (onDismiss != null) {
                    // The callback is posted to the main thread instead of being run inline inside
                    // the dismiss listener.
                    Needle.onMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            onDismiss.callback();
                        }
                    });
                }
            }
        });
        alert.show();

        // These are set after show(), once the dialog window is in place. The window is 50 pixels
        // wider and taller than the WebView, e.g. 1330 by 1330 for the tablet example above.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.getWindow().setLayout(dialogWidth + 50, dialogHeight + 50);

    }

    public static boolean handleUrls(String url, WebView wv) {
        boolean shouldOverride = true;

        Uri uri = Uri.parse(url);

        // Each custom scheme is compared case-insensitively, and all recognised ones return true
        // so the WebView never navigates to them.
        if (uri.getScheme().equalsIgnoreCase("tp-entitlements-signin")) {
            String _url = TWXEntitlementsUtil.urlForAction(mProject, "signin_form", "token", mProject.getEntitlementToken(), mContext);
            loadUrl(wv, _url);
        } else if (uri.getScheme().equalsIgnoreCase("tp-entitlements-register")) {
            // consumed without further action
        } else if (uri.getScheme().equalsIgnoreCase("tp-close")) {
            dismiss();
        } else if (uri.getScheme().equalsIgnoreCase("tp-entitlements-get-token")) {
            TWXJavaScriptKit.runGetEntitlementToken(uri, wv, mProject);
        } else if (uri.getScheme().equalsIgnoreCase("tp-entitlements-clear-token")) {
            // Clearing the token also closes the dialog.
            mProject.clearEntitlementToken(mContext);
            dismiss();
        } else {
            // A missing "do" parameter is treated as empty, so the comparison below never sees
            // null.
            String _do = "";
            if (uri.getQueryParameter("do") != null) {
                _do = uri.getQueryParameter("do");
            }

            // A do=signin link on any unrecognised scheme starts the sign-in task with the full
            // URI and shows a loading indicator until the task completes.
            if (_do.equalsIgnoreCase("signin")) {
                TWXProgressHUD.showMessage(R.string.loading, mContext);
                TWXEntitlementsSigninTask.signin(mProject.getId(), uri, mContext, new TWXCallbackCompletion() {
                    @Override
                    public void complete(String error) {
                        TWXProgressHUD.dismiss();

                        String _url;
                        // An empty error means success: the page then loads signin_succeeded with
                        // the token now stored on the project, and otherwise signin_error with the
                        // error text.
                        if (TextUtils.isEmpty(error)) {
                            String token = mProject.getEntitlementToken();
                            _url = TWXEntitlementsUtil.urlForAction(mProject, "signin_succeeded", "token", token, mContext);
                        } else {
                            _url = TWXEntitlementsUtil.urlForAction(mProject, "signin_error", "error", error, mContext);
                        }

                        if (!TextUtils.isEmpty(_url)) {
                            loadUrl(wv, _url);
                        }
                    }
                });
            } else {
                // Any other link is left for the WebView to load normally.
                shouldOverride = false;
            }
        }

        return shouldOverride;
    }

    private static void dismiss() {
        // Does nothing when no dialog exists or the dialog is no longer showing.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
    }

    private static void loadUrl(final WebView wv, final String url) {
        // Posting queues the load on the WebView's UI thread, so callers such as the sign-in
        // completion can use it from any thread. A load requested from inside
        // shouldOverrideUrlLoading also starts only after that callback returns.
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(url);
            }
        });
    }

}
