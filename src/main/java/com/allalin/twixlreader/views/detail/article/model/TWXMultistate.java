package com.allalin.twixlreader.views.detail.article.model;

import java.util.ArrayList;

/**
 * An object with several states, one image each, one shown at a time. The id is used as the view
 * id of its TWXMultistateViewFlipper, so it must be positive and unique on the page. With an
 * interval (seconds) the states change on their own during autoplay.
 */
public class TWXMultistate extends TWXTwixlElement {
    private int interval;
    private final ArrayList<String> states = new ArrayList<String>();

    public int getInterval() {
        return interval;
    }

    public ArrayList<String> getStates() {
        return states;
    }
}
