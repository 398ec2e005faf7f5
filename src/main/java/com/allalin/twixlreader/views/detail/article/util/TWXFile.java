package com.allalin.twixlreader.views.detail.article.util;

import android.net.Uri;

import java.io.File;
import java.util.Locale;

public final class TWXFile {

    private TWXFile() {
    }

    /**
     * Turns a link from article content into a URL to load. webresource: and file: links, and
     * relative paths that exist in baseFolder, become file:// URLs into baseFolder (a file: link
     * to an existing absolute path stays there), keeping any query or fragment. Anything else
     * (web links, tp-* and other schemes, link names such as goto_next_page) comes back unchanged.
     */
    public static String getWebviewUrl(String url, File baseFolder) {
        String lower = url.toLowerCase(Locale.ENGLISH);
        boolean local = lower.startsWith("webresource:") || lower.startsWith("file:");
        if (!local && Uri.parse(url).getScheme() != null) {
            return url;
        }
        String path = local ? url.substring(url.indexOf(':') + 1).replaceFirst("^/+", "") : url;
        String[] parts = path.split("(?=[?#])", 2);
        path = Uri.decode(parts[0]);
        File absolute = new File("/" + path);
        File file = lower.startsWith("file:") && absolute.exists() ? absolute : new File(baseFolder, path);
        if (!local && !file.exists()) {
            return url;
        }
        return Uri.fromFile(file).toString() + (parts.length > 1 ? parts[1] : "");
    }
}
