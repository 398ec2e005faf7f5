package com.allalin.twixlreader.shared.model;

/**
 * Download event posted to the observers: a type (progress, downloaded, failed), its info (a
 * percentage or an error text) and the content item it is about.
 */
public final class TWXNotification {
    private final String type;
    private final String info;
    private final String itemId;

    public TWXNotification(String type, String info, String itemId) {
        this.type = type;
        this.info = info;
        this.itemId = itemId;
    }

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public String getItemId() {
        return itemId;
    }
}
