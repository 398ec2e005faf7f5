package com.allalin.twixlreader.shared.categories;

import java.util.List;

/**
 * List extension methods
 */
public final class TWXList {

    private TWXList() {
    }

    /**
     * The last element, or null for a null or empty list.
     */
    public static <T> T getLast(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }
}
