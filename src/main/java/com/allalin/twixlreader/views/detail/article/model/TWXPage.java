package com.allalin.twixlreader.views.detail.article.model;

import java.util.ArrayList;

/**
 * One page of an article in one orientation: an optional page image and its elements. A long page
 * is taller than the screen (height, in design units) and scrolls; other pages fill the design
 * size. All lists start empty, so a new TWXPage is an empty page.
 */
public class TWXPage {
    private String orientation = "portrait";
    private boolean longPage;
    private int height;
    private String file = "";
    private final ArrayList<TWXButton> buttons = new ArrayList<TWXButton>();
    private final ArrayList<TWXSound> sounds = new ArrayList<TWXSound>();
    private final ArrayList<TWXMovie> movies = new ArrayList<TWXMovie>();
    private final ArrayList<TWXMultistate> multistates = new ArrayList<TWXMultistate>();
    private final ArrayList<TWXScrollable> scrollables = new ArrayList<TWXScrollable>();
    private final ArrayList<TWXTwixlElement> webviews = new ArrayList<TWXTwixlElement>();

    public String getOrientation() {
        return orientation;
    }

    public boolean isLongPage() {
        return longPage;
    }

    public int getHeight() {
        return height;
    }

    public String getFile() {
        return file;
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

    public ArrayList<TWXMultistate> getMultistates() {
        return multistates;
    }

    public ArrayList<TWXScrollable> getScrollables() {
        return scrollables;
    }

    public ArrayList<TWXTwixlElement> getWebviews() {
        return webviews;
    }
}
