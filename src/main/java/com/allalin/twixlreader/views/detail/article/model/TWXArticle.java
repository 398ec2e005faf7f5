/*
 * Holds an article's pages split by orientation; the XML handler appends each page to one list
 * according to its orientation attribute.
 */
package com.allalin.twixlreader.views.detail.article.model;

import java.util.ArrayList;

/**
 * An article: its pages in portrait and in landscape.
 */
public class TWXArticle {
    private final ArrayList<TWXPage> portraitPages = new ArrayList<TWXPage>();
    private final ArrayList<TWXPage> landscapePages = new ArrayList<TWXPage>();

    /**
     * The list itself is returned, so callers fill and read it in place.
     */
    public ArrayList<TWXPage> getPortraitPages() {
        return portraitPages;
    }

    public ArrayList<TWXPage> getLandscapePages() {
        return landscapePages;
    }
}
