package com.allalin.twixlreader.views.detail.article.model;

import java.util.ArrayList;

/**
 * A frame (the box) through which a larger content image (file, contentWidth x contentHeight) is
 * scrolled; its buttons, sounds and movies are placed in the content's coordinates. zoom allows
 * pinching the content.
 */
public class TWXScrollable extends TWXTwixlElement {
    private int contentWidth;
    private int contentHeight;
    private boolean zoom;
    private final ArrayList<TWXButton> buttons = new ArrayList<TWXButton>();
    private final ArrayList<TWXSound> sounds = new ArrayList<TWXSound>();
    private final ArrayList<TWXMovie> movies = new ArrayList<TWXMovie>();

    /**
     * The frame's width when no content width is given.
     */
    public int getContentWidth() {
        return contentWidth > 0 ? contentWidth : getW();
    }

    public int getContentHeight() {
        return contentHeight > 0 ? contentHeight : getH();
    }

    public boolean isZoom() {
        return zoom;
    }

    public ArrayList<TWXButton> getButtons() {
        return buttons;
    }

    public ArrayList<TWXSound> getSounds() {
        return sounds;
    }

    public ArrayList<TWXMovie> getMovies() {
        return movies;
    }
}
