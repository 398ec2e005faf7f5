/*
 * Wraps java.util.UUID so that each call returns a new random version-4 identifier as a string.
 */
package com.allalin.twixlreader.shared.categories;

import java.util.UUID;

public final class TWXUUID {

    private TWXUUID() {
    }

    /**
     * A fresh random UUID string.
     */
    public static String UUIDString() {
        return UUID.randomUUID().toString();
    }
}
