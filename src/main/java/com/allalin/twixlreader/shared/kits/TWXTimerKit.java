/*
 * Logs the time since startTimer was last called on the same thread. On a thread that never
 * started a timer, printElapsed does nothing.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;

/**
 * Measures elapsed time; each thread has its own timer.
 */
public final class TWXTimerKit {

    private static final ThreadLocal<Long> startTime = new ThreadLocal<>();

    private TWXTimerKit() {
    }

    public static void startTimer() {
        // Calling again restarts the timer. printElapsed does not reset it, so later calls measure
        // from the same start.
        startTime.set(System.currentTimeMillis());
    }

    public static void printElapsed(String label, Context context) {
        Long start = startTime.get();
        if (start != null) {
            TWXLogger.debug(label + ": " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
