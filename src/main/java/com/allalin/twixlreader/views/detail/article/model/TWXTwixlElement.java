package com.allalin.twixlreader.views.detail.article.model;

import android.webkit.URLUtil;

/**
 * Base of the page elements of the publication XML: an id, the element's box in design units and
 * the file it shows or plays, relative to the article folder. A plain instance is a web view
 * element, whose file is the page it loads.
 */
public class TWXTwixlElement {
    private int id;
    private int x;
    private int y;
    private int w;
    private int h;
    private String file = "";

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public String getFile() {
        return file;
    }

    /**
     * True for http and https URLs only, so a URL that passes always has a scheme.
     */
    public static boolean isValidWebUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
