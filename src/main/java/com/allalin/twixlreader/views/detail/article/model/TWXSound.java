package com.allalin.twixlreader.views.detail.article.model;

/**
 * A sound file played when its box is tapped, by a sound action or on autoplay.
 */
public class TWXSound extends TWXTwixlElement {
    private boolean autoplay;
    private boolean loop;

    public boolean isAutoplay() {
        return autoplay;
    }

    public boolean isLoop() {
        return loop;
    }
}
