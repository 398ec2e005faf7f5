package com.allalin.twixlreader.shared.queues;

import needle.Needle;

/**
 * Unpacks downloaded articles one after another on a background thread.
 */
public final class TWXArticleProcessingQueue {

    private TWXArticleProcessingQueue() {
    }

    public static void execute(Runnable runnable) {
        Needle.onBackgroundThread().withTaskType("article-processing").serially().execute(runnable);
    }
}
