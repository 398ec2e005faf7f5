package com.allalin.twixlreader.shared.kits;

import android.text.format.DateUtils;

import java.util.Date;

public final class TWXDateKit {

    private TWXDateKit() {
    }

    public static boolean twxIsInTheFuture(Date date) {
        return date.after(new Date());
    }

    public static Date twxDateByAddingMinutes(int minutes) {
        return new Date(System.currentTimeMillis() + minutes * DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * The current time in milliseconds since the epoch, the unit of Purchase.getPurchaseTime()
     * that it stands in for when restoring purchases.
     */
    public static long getUnixTimestamp() {
        return System.currentTimeMillis();
    }
}
