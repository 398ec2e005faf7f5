package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Network state and request logging for the API tasks.
 */
@SuppressWarnings("deprecation")
public final class TWXHttpKit {

    private TWXHttpKit() {
    }

    public static boolean isReachable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isReachableViaWiFi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Logs method, URL and parameters; a password is masked, since the log goes out with problem
     * reports.
     */
    public static void logHTTPRequest(HttpRequest request, Map<String, String> params) {
        Map<String, String> logged = new HashMap<>(params);
        if (logged.containsKey("password")) {
            logged.put("password", "***");
        }
        TWXLogger.info(TWXHttpRequest.getDebugString(request, logged));
    }

    /**
     * Logs the status and duration of a request whose body was already read.
     */
    public static void logHttpStatistics(HttpRequest request, long startMillis) {
        TWXLogger.info("HTTP " + request.code() + " " + request.url() + " (" + (System.currentTimeMillis() - startMillis) + " ms)");
    }
}
