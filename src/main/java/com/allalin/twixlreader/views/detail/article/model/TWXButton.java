package com.allalin.twixlreader.views.detail.article.model;

import java.util.ArrayList;

/**
 * A tap area with optional images; a tap runs its actions in order. Without a normal image it is
 * an invisible hotspot.
 */
public class TWXButton extends TWXTwixlElement {
    private String normal = "";
    private String highlighted = "";
    private final ArrayList<TWXAction> actions = new ArrayList<TWXAction>();

    public String getNormal() {
        return normal;
    }

    public String getHighlighted() {
        return highlighted;
    }

    public ArrayList<TWXAction> getActions() {
        return actions;
    }
}
