package com.allalin.twixlreader.shared.queues;

import needle.Needle;

/**
 * Runs the platform API calls one after another on a background thread.
 */
public final class TWXAPICallQueue {

    private TWXAPICallQueue() {
    }

    public static void execute(Runnable runnable) {
        Needle.onBackgroundThread().withTaskType("api").serially().execute(runnable);
    }
}
