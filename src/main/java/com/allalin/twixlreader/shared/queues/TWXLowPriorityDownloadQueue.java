package com.allalin.twixlreader.shared.queues;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import needle.Needle;

/**
 * Background preloads, one at a time. A target id stays queued from execute until completed is
 * called for it.
 */
public final class TWXLowPriorityDownloadQueue {

    private static final Set<String> queued = Collections.synchronizedSet(new HashSet<String>());

    private TWXLowPriorityDownloadQueue() {
    }

    public static void execute(Runnable runnable, String targetId) {
        queued.add(targetId);
        Needle.onBackgroundThread().withTaskType("download-low").serially().execute(runnable);
    }

    public static boolean isInQueue(String targetId) {
        return queued.contains(targetId);
    }

    public static void completed(String targetId) {
        queued.remove(targetId);
    }
}
