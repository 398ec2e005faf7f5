/*
 * Immutable row value: title, subtitle and image url are fixed in the constructor and only read
 * back through the getters; nothing checks them for null.
 */
package com.allalin.twixlreader.views.TOC;

/**
 * One row of the table of contents.
 */
public final class TWXTOCMenuItem {
    private final String title;
    private final String subTitle;
    private final String imageUrl;

    public TWXTOCMenuItem(String title, String subTitle, String imageUrl) {
        this.title = title;
        this.subTitle = subTitle;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
