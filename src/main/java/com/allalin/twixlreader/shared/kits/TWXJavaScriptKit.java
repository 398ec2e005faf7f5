/*
 * Answers a web page's request for the project's entitlement token by calling a JavaScript
 * function that the page names.
 */
package com.allalin.twixlreader.shared.kits;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXProject;

import org.json.JSONObject;

public final class TWXJavaScriptKit {

    private TWXJavaScriptKit() {
    }

    /**
     * Handles tp-entitlements-get-token://?callback=name (or tp-entitlements-get-token://name) by
     * calling the page's function name with the project's entitlement token ("" when there is none).
     */
    public static void runGetEntitlementToken(Uri uri, WebView webView, TWXProject project) {
        String callback = uri.getQueryParameter("callback");
        if (TextUtils.isEmpty(callback)) {
            callback = uri.getHost();
        }
        if (TextUtils.isEmpty(callback)) {
            TWXLogger.warn("No callback given for the entitlement token: " + uri);
            return;
        }

        String token = project != null ? project.getEntitlementToken() : null;
        // JSONObject.quote escapes quotes and backslashes in the token so it stays one string
        // literal. evaluateJavascript must be called on the WebView's UI thread.
        webView.evaluateJavascript(callback + "(" + JSONObject.quote(token) + ");", null);
    }
}
