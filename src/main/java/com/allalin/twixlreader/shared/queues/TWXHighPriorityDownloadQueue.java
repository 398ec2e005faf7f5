package com.allalin.twixlreader.shared.queues;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import needle.Needle;

/**
 * Downloads that a reader asked for, a few at a time. A target id stays queued from execute until
 * completed is called for it.
 */
public final class TWXHighPriorityDownloadQueue {

    private static final Set<String> queued = Collections.synchronizedSet(new HashSet<String>());

    private TWXHighPriorityDownloadQueue() {
    }

    public static void execute(Runnable runnable, String targetId) {
        queued.add(targetId);
        Needle.onBackgroundThread().withTaskType("download-high").withThreadPoolSize(3).execute(runnable);
    }

    public static boolean isInQueue(String targetId) {
        return queued.contains(targetId);
    }

    public static void completed(String targetId) {
        queued.remove(targetId);
    }
}
