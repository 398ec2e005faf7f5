/*
 * Null-tolerant string helpers: they default null to empty, strip repeated affixes and append
 * URL-encoded query parameters. urlEncode is package-private so that TWXMap encodes keys and
 * values the same way.
 */
package com.allalin.twixlreader.shared.categories;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String extension methods
 */
public final class TWXString {

    private TWXString() {
    }

    /**
     * "" for null, otherwise the string itself.
     */
    public static String safeEmptyString(String string) {
        return string == null ? "" : string;
    }

    /**
     * Strips every leading and trailing occurrence of trim: ("/1/", "/") gives "1".
     */
    public static String trimStringByString(String string, String trim) {
        // An empty trim is returned unchanged because startsWith("") is always true and the loop
        // would never end.
        if (string == null || trim == null || trim.isEmpty()) {
            return string;
        }
        String result = string;
        // ("//a//", "/") gives "a"; a string made only of trim, such as "//", ends as "".
        while (result.startsWith(trim)) {
            result = result.substring(trim.length());
        }
        while (result.endsWith(trim)) {
            result = result.substring(0, result.length() - trim.length());
        }
        return result;
    }

    /**
     * Appends key=value (value URL-encoded, null as empty) with '?' or '&'; a null url stays null.
     */
    public static String addQueryParameter(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + urlEncode(key) + "=" + urlEncode(value);
    }

    public static String addQueryParameter(String url, String key, int value) {
        return addQueryParameter(url, key, Integer.toString(value));
    }

    static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Every Java platform must support UTF-8, so the fallback to the raw value is not
            // expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
