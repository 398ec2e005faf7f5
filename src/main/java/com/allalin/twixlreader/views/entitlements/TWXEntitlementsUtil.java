/*
 * Builds entitlements service URLs for a project. The action is added either as a path segment or
 * as a "do" query parameter, depending on the project's URL style. An optional key/value pair
 * follows, then a fixed set of device, app, locale and timestamp parameters.
 */
package com.allalin.twixlreader.views.entitlements;

import android.content.Context;
import android.text.TextUtils;

import com.allalin.twixlreader.shared.categories.TWXString;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import java.util.Locale;

public final class TWXEntitlementsUtil {

    private TWXEntitlementsUtil() {

    }

    /**
     * This overload adds no extra parameter; the empty key and value are skipped below.
     */
    public static String urlForAction(TWXProject project, String action, Context context) {
        return urlForAction(project, action, "", "", context);
    }


    public static String urlForAction(TWXProject project, String action, String key, String value, Context context) {

        String url = project.getEntitlementsUrl();
        String urlStyle = project.getEntitlementsUrlStyle();
        // Any style other than "path", including a missing one, uses the query form.
        if (TextUtils.isEmpty(urlStyle)) {
            urlStyle = "query";
        }
        if (urlStyle.equals("path")) {
            // For example, a base ending in "/entitlements" with action "signin_form" becomes
            // ".../entitlements/signin_form", while a base that already ends in a slash gets no
            // second one.
            if (!url.endsWith("/")) {
                url += "/";
            }
            url += action;
        } else {
            url = TWXString.addQueryParameter(url, "do", action);
        }

        // The pair is added only when both key and value are non-empty, so an empty token or error
        // leaves this parameter out.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            url = TWXString.addQueryParameter(url, key, value);
        }
        url = TWXString.addQueryParameter(url, "uuid", TWXDeviceKit.getUUID(context));
        url = TWXString.addQueryParameter(url, "deviceModel", TWXDeviceKit.twxDeviceModel());
        url = TWXString.addQueryParameter(url, "color", project.getNavBarBackgroundColor());
        url = TWXString.addQueryParameter(url, "app_id", TWXReaderSettings.appIdentifier(context));
        url = TWXString.addQueryParameter(url, "app_version", TWXReaderSettings.appVersion(context));
        url = TWXString.addQueryParameter(url, "twixl_version", Integer.toString(TWXReaderSettings.twixlVersionAsInt(context)));
        url = TWXString.addQueryParameter(url, "language", Locale.getDefault().getLanguage());
        // The timestamp makes generated URLs differ from one second to the next, even for the same
        // action.
        url = TWXString.addQueryParameter(url, "ts", Long.toString(TWXDateKit.getUnixTimestamp()));
        url = TWXString.addQueryParameter(url, "platform", "android");

        return url;
    }


}
