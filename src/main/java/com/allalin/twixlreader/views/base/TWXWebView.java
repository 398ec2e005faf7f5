/*
 * Sets up a WebView for in-app web content and forwards its page events to an optional
 * TWXCallbackWebView. Page start, finish, load errors and title changes are posted to the main
 * thread through Needle before the callback is checked and called, so listeners may touch the UI
 * directly. Link clicks are routed by scheme: web links stay in this view, mailto goes to the
 * app's email sheet, and any other scheme is handed to the system as a view intent. A nested
 * chrome client asks the user about geolocation, logs console output and sends pop-up windows to
 * the app navigator instead of opening them here.
 */
package com.allalin.twixlreader.views.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallbackWebView;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXProject;

import needle.Needle;

public final class TWXWebView extends WebView {
    /**
     * Optional; every event checks it for null before calling it, so it may be left unset.
     */
    public TWXCallbackWebView webViewCallback;
    private TWXProject project;
    private Context mContext;
    private TWXWebChromeClient mWebChromeClient;

    /**
     * Used for views made in code; init runs before project is assigned, and init does not read
     * it.
     */
    public TWXWebView(Context context, TWXProject project) {
        super(context, null);
        init(context);
        this.project = project;
    }

    /**
     * Used when inflating from layout XML; project stays null on this path.
     */
    public TWXWebView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.webViewStyle);
        init(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void init(Context context) {
        mContext = context;
        WebSettings webSettings;

        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (TWXWebView.this.webViewCallback != null) {
                            TWXWebView.this.webViewCallback.onStartLoading();
                        }
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (TWXWebView.this.webViewCallback != null) {
                            TWXWebView.this.webViewCallback.onFinishedLoading();
                        }
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, final WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);

                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (TWXWebView.this.webViewCallback != null) {
                            TWXWebView.this.webViewCallback.onError(error.toString());
                        }
                    }
                });
            }

            // Returning false lets this WebView load the URL itself, and true means the app took
            // over the link. For example, an https link loads in place, a mailto link opens the
            // email sheet, and a tel link falls through to the intent branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {

                    // Facebook login dialog finished: close the window
                    if (uri.getHost().equalsIgnoreCase("www.facebook.com") && uri.getPath().toLowerCase().contains("dialog/return/close")) {
                        // The close URL is still loaded here, since result stays false on this
                        // branch.
                        if (TWXWebView.this.webViewCallback != null) {
                            TWXWebView.this.webViewCallback.onCloseWindow();
                        }
                    }
                } else if (uri.getScheme().equalsIgnoreCase("mailto")) {
                    TWXNavigator.navigateToEmailSheet(uri, mContext);
                    result = true;
                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK allows the start when mContext is not an Activity; true is
                        // returned even when starting fails and is only logged, so the WebView
                        // never tries the unknown scheme itself.
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    } catch (Exception ex) {
                        TWXLogger.error(ex);
                    }
                    result = true;
                }

                return result;
            }

        });

        // Multiple-window support together with letting JavaScript open windows is what makes the
        // chrome client's onCreateWindow get called for pop-ups.
        webSettings = getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus(View.FOCUS_DOWN);

        // This switch is static and applies to every WebView in the process; the API exists only
        // from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebChromeClient = new TWXWebChromeClient();
        this.setWebChromeClient(mWebChromeClient);
    }

    public class TWXWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            TWXLogger.debug("onGeolocationPermissionShowPrompt");
            // The origin gets the location only when the user allows it; every way out of the
            // dialog answers the callback, and the choice is not remembered.
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            new AlertDialog.Builder(mContext)
                    .setTitle(origin)
                    .setMessage("Allow access to your location?")
                    .setPositiveButton(android.R.string.ok, answer)
                    .setNegativeButton(android.R.string.cancel, answer)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning false keeps the default console handling in addition to this log line.
            TWXLogger.debug("onConsoleMessage: " + consoleMessage.message());
            return false;
        }

        /**
         * The throwaway WebView is never shown; it only gives the engine a target, and the first
         * page it starts reveals the pop-up's URL, which is passed to the app navigator.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            final WebView targetWebView = new WebView(getContext());

            targetWebView.setWebViewClient(new WebViewClient() {
                protected boolean hasLoaded = false;

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Later starts, such as redirects inside the same pop-up, are ignored so the
                    // navigator is called once per window.
                    if (!hasLoaded) {
                        hasLoaded = true;
                        TWXLogger.info("Loading popup view: " + url);
                        TWXNavigator.navigateToURLString(url, null, getContext());
                        super.onPageStarted(view, url, favicon);
                    }
                }
            });

            // The transport in resultMsg must receive the new view and the message must be sent
            // back, otherwise the engine never loads the pop-up; returning true confirms a window
            // was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(targetWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            // Posted like the page events so the callback always runs on the main thread.
            Needle.onMainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (TWXWebView.this.webViewCallback != null) {
                        TWXWebView.this.webViewCallback.onReceivedTitle(title);
                    }
                }
            });
        }
    }
}
