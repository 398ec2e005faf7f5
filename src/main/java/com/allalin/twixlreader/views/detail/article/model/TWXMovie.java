package com.allalin.twixlreader.views.detail.article.model;

/**
 * A movie played inside its box; file is a file of the article or an http(s) URL.
 */
public class TWXMovie extends TWXTwixlElement {
    private boolean autoplay;
    private boolean loop;

    public boolean isAutoplay() {
        return autoplay;
    }

    public boolean isLoop() {
        return loop;
    }
}
