package com.allalin.twixlreader.shared.categories;

import java.util.Map;

/**
 * Map extension methods
 */
public final class TWXMap {

    private TWXMap() {
    }

    /**
     * "key=value&key2=value2" with URL-encoded keys and values; a null value gives an empty one.
     */
    public static String encodeAsQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(TWXString.urlEncode(param.getKey()));
                query.append('=');
                query.append(TWXString.urlEncode(param.getValue()));
            }
        }
        return query.toString();
    }
}
