/*
 * Static helpers that turn an HttpRequest and its form parameters into log text. getDebugString
 * gives a one-line summary. getCurlDebugString gives a multi-line curl command that repeats the
 * call and pretty-prints the JSON reply.
 */
package com.allalin.twixlreader.shared.categories;

import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

/**
 * HttpRequest extension methods
 */
public final class TWXHttpRequest {

    /**
     * Private so the class is used only through its static methods.
     */
    private TWXHttpRequest() {
    }

    /**
     * Get a pretty one-line debug string
     *
     * @param req    http request
     * @param params request params
     * @return debug string
     */
    public static String getDebugString(HttpRequest req, Map<String, String> params) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append(req.method());
        logMessage.append(" ");
        logMessage.append(req.url());
        // Parameters are added only when the map is non-null and non-empty, so a call without a
        // form logs just the method and URL.
        if (params != null && params.size() > 0) {
            logMessage.append(" ");
            logMessage.append(TWXMap.encodeAsQueryString(params));
        }
        return logMessage.toString();
    }

    /**
     * Get CURL debug string
     *
     * @param req    http request
     * @param params request params
     * @return curl string
     */
    @SuppressWarnings("unused")
    public static String getCurlDebugString(HttpRequest req, Map<String, String> params) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("curl \"" + req.url() + "\" \\\n");
        // Only POST gets an explicit method and form content type, because the parameters below
        // are sent as URL-encoded form fields.
        if (req.method().equalsIgnoreCase("POST")) {
            logMessage.append("     -X \"POST\" -H \"Content-Type: application/x-www-form-urlencoded; charset=utf-8\" \\\n");
        }
        logMessage.append("     --compressed \\\n");
        // The header is read back from the underlying connection, so only an etag set on the
        // request before this call shows up.
        String ifNoneMatch = req.getConnection().getRequestProperty("If-None-Match");
        if (!TextUtils.isEmpty(ifNoneMatch)) {
            logMessage.append("     -H 'If-None-Match: " + ifNoneMatch + "' \\\n");
        }
        if (params != null && params.size() > 0) {
            // Each parameter becomes its own --data-urlencode line, and every line ends in a
            // backslash-newline so the shell reads one command.
            for (Map.Entry<String, String> param : params.entrySet()) {
                logMessage.append("     --data-urlencode \"" + param.getKey() + "=" + param.getValue() + "\" \\\n");
            }
        }
        // The final pipe pretty-prints the JSON body that curl returns.
        logMessage.append("| python -m json.tool");
        return logMessage.toString();
    }
}
