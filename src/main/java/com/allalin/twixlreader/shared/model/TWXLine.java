/*
 * Plain holder, with no Realm mapping or logic, for one line of content items together with its
 * spacing, width, height and scroll direction as set by its caller.
 */
package com.allalin.twixlreader.shared.model;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class TWXLine {
    /**
     * The list is stored as given; the setter does not copy it.
     */
    private List<TWXContentItem> items;
    private int spacingHorizontal;
    private int spacingVertical;
    private int width;
    private int height;
    private String scrollDirection;

    public List<TWXContentItem> getItems() {
        return items;
    }

    public void setItems(List<TWXContentItem> items) {
        this.items = items;
    }

    public int getSpacingHorizontal() {
        return spacingHorizontal;
    }

    public void setSpacingHorizontal(int spacingHorizontal) {
        this.spacingHorizontal = spacingHorizontal;
    }

    public int getSpacingVertical() {
        return spacingVertical;
    }

    public void setSpacingVertical(int spacingVertical) {
        this.spacingVertical = spacingVertical;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getScrollDirection() {
        return scrollDirection;
    }

    public void setScrollDirection(String scrollDirection) {
        this.scrollDirection = scrollDirection;
    }
}
