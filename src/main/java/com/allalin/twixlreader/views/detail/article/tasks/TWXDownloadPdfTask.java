/*
 * Downloads a PDF on the AsyncTask thread pool and records in-flight URLs in a static set, which
 * tasksRunning checks. The constructor derives the target file from the URL's last path segment
 * inside the content item's local folder. executeToPool records the URL before the task starts,
 * and doInBackground removes it when it finishes.
 */
package com.allalin.twixlreader.views.detail.article.tasks;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPage;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a web PDF linked from a page into the file TWXPdfUtil opens it from. The data goes to a
 * temporary file first, so the PDF file only exists once it is complete.
 */
@SuppressWarnings("deprecation")
public final class TWXDownloadPdfTask extends AsyncTask<Void, Void, Void> {

    /**
     * Synchronized because URLs are added on the caller's thread and removed on pool threads.
     */
    private static final Set<String> runningUrls = Collections.synchronizedSet(new HashSet<String>());

    private final String url;
    private final File pdfFile;

    public TWXDownloadPdfTask(TWXDetailPage page, String url) {
        this.url = url;
        File unzipLocation = new File(page.getContentItem().localFolder(page.getContext()));
        // The file name comes from the URL's last segment, so a URL ending in docs/guide.pdf is
        // stored as guide.pdf.
        this.pdfFile = TWXFileLocator.getDownloadPathForPDF(FilenameUtils.getName(url), unzipLocation);
    }

    public static boolean tasksRunning(String url) {
        return runningUrls.contains(url);
    }

    public void executeToPool() {
        // The URL is added before execution, so tasksRunning returns true with no gap between
        // scheduling and running.
        runningUrls.add(url);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        File tempFile = new File(pdfFile.getPath() + ".download");
        try {
            HttpRequest request = HttpRequest.get(url);
            if (request.ok()) {
                request.receive(tempFile);
                // renameTo reports failure by returning false rather than by throwing.
                if (!tempFile.renameTo(pdfFile)) {
                    TWXLogger.error("Failed to store PDF: " + url, pdfFile.getPath());
                }
            } else {
                TWXLogger.error("Failed to download PDF: " + url, "HTTP " + request.code());
            }
        } catch (Exception e) {
            TWXLogger.error("Failed to download PDF: " + url, e);
        } finally {
            // After a successful rename nothing remains at the temporary path; after a failure
            // this removes any partial data.
            tempFile.delete();
            // Clearing the URL in finally means it is cleared whatever the outcome, which allows a
            // later retry.
            runningUrls.remove(url);
        }
        return null;
    }
}
