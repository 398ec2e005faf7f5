/*
 * Drives a content item's download from the server request, through queued file transfer, to
 * unpacking on disk. reloadContentItem reads the item's paths and metadata up front and answers at
 * once when the item is already on disk or the device is offline. Otherwise it POSTs to the
 * download API on the API call queue to obtain a URL. Packaged items then go to
 * downloadContentItem, which picks the low- or high-priority download queue keyed by target id.
 * processDownloadedContentItem installs the downloaded temp file, and every outcome is reported
 * through TWXDownloadManager's complete, failed or progress posts.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.networking.TWXDownloadManager;
import com.allalin.twixlreader.shared.networking.TWXHighPriorityDownloadManager;
import com.allalin.twixlreader.shared.networking.TWXLowPriorityDownloadManager;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;
import com.allalin.twixlreader.shared.queues.TWXArticleProcessingQueue;
import com.allalin.twixlreader.shared.queues.TWXHighPriorityDownloadQueue;
import com.allalin.twixlreader.shared.queues.TWXLowPriorityDownloadQueue;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import needle.Needle;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.json.JSONObject;

public final class TWXDownloadAPITask extends TWXAPITask {

    private TWXDownloadAPITask() {
    }

    /**
     * Looks up the item and either reports completion or failure or starts the API request. Every
     * value the worker needs is copied into a final local first, so the background runnable never
     * reads the repository itself.
     */
    public static void reloadContentItem(final String contentItemId, final boolean isPreload, final Context context) {
        TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId, context);
        final boolean isPackaged = contentItem.isPackaged();
        final String localFolder = contentItem.localFolder(context);
        final String zipPath = contentItem.zipPath(context);
        final long contentSize = contentItem.getContentSize();
        final String localTempPath = contentItem.localTempPath(context);
        final String targetId = contentItem.getTargetId();
        final String contentType = contentItem.getContentType();

        // A preload waits for one that is already under way; an on-demand download does not.
        if (!contentItem.isDownloading() && !(isPreload && TWXLowPriorityDownloadQueue.isInQueue(targetId))) {
            final String localURL = contentItem.localURL(context);

            // An item already on disk is reported complete without any network call: a packaged
            // item by its local URL, any other item by its remote content URL.
            if (contentItem.isDownloaded(context)) {
                try {
                    String contentURL = (contentItem.isPackaged() ? localURL : contentItem.getContentUrlString());
                    TWXDownloadManager.postDownloadComplete(contentURL, contentItem.getId(), isPreload, context);
                } catch (Exception e) {
                    TWXLogger.error("Failed to download content item: " + contentItemId, e);
                }
            } else if (!TWXHttpKit.isReachable(context)) {
                TWXLogger.error("Failed to load content item: " + contentItem.getId() + " no network connection");
                TWXDownloadManager.postDownloadFailed(TWXTranslationKit.translate(context, R.string.error_no_network_connection), contentItem.getId(), isPreload, context);
            } else {
                // The disk cache is cleared before the content-url check, so even an item that
                // then fails for lack of content loses its cached files.
                contentItem.clearDiskCache(context);

                if (!contentItem.isHasContent()) {
                    TWXLogger.error("Failed to load content item: " + contentItem.getId() + ", no content url");
                    TWXDownloadManager.postDownloadFailed(TWXTranslationKit.translate(context, R.string.error_failed_to_get_content_url), contentItem.getId(), isPreload, context);
                } else {
                    // The endpoint is the download action followed by the project id and the item
                    // id, e.g. ".../download/P/42" for project P and item 42.
                    final String url = apiURLForAction("download", context) + "/" + contentItem.getProjectId() + "/" + contentItem.getId();
                    final Map<String, String> parameters = apiParameters(context);
                    TWXLogger.info("HTTP POST " + url + " " + parameters.toString() + " (" + contentItem.getId() + ")");

                    // The request runs on the API call queue, and its results are posted through
                    // TWXDownloadManager rather than returned to the caller.
                    TWXAPICallQueue.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long startTime = System.currentTimeMillis();
                                HttpRequest request = HttpRequest.post(url);
                                request.acceptGzipEncoding().uncompress(true);
                                request.form(parameters);
                                TWXHttpKit.logHTTPRequest(request, parameters);

                                // Only a successful status is parsed; a body without a "url" key
                                // makes getString throw, and the catch below reports a failure.
                                if (request.ok()) {
                                    JSONObject jObject = new JSONObject(request.body());

                                    // A packaged item still needs its file fetched and unpacked.
                                    // An unpackaged item is complete as soon as its URL is known,
                                    // and that URL is passed on as the content URL.
                                    if (isPackaged) {
                                        TWXDownloadAPITask.downloadContentItem(contentItemId, jObject.getString("url"), isPreload, context, localFolder, zipPath, contentSize, localTempPath, targetId, contentType);
                                    } else {
                                        TWXDownloadManager.postDownloadComplete(jObject.getString("url"), contentItemId, isPreload, context);
                                    }
                                } else {
                                    TWXLogger.error(request.message());
                                    TWXDownloadManager.postDownloadFailed(request.message(), contentItemId, isPreload, context);
                                }

                                TWXHttpKit.logHttpStatistics(request, startTime);
                            } catch (Exception e) {
                                TWXLogger.error("Failed to download content item: " + contentItemId, e);
                                TWXDownloadManager.postDownloadFailed(e.toString(), contentItemId, isPreload, context);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Enqueues the file transfer for a URL returned by the download API. Preloads and on-demand
     * loads differ in queue priority and in the paths handed to the download manager.
     */
    public static void downloadContentItem(final String contentItemId, final String url, final boolean isPreload, final Context context, final String localFolder, final String zipPath, final long contentSize, final String localTempPath, final String targetId, final String contentType) {
        if (url == null) {
            TWXLogger.error("Failed to load content item: " + contentItemId + ", no download url or already started downloading");
            TWXDownloadManager.postDownloadFailed(TWXTranslationKit.translate(context, R.string.error_failed_to_get_download_url), contentItemId, isPreload, context);
        } else if (isPreload) {
            // A preload is dropped when its target is already queued at either priority, so it
            // never duplicates a queued download; no callback is posted for the dropped call.
            if (!TWXLowPriorityDownloadQueue.isInQueue(targetId) && !TWXHighPriorityDownloadQueue.isInQueue(targetId)) {
                TWXLowPriorityDownloadQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The low-priority manager receives the temp path, not the zip path.
                        new TWXLowPriorityDownloadManager(context, contentItemId, TWXContentRepository.localPath(context), localFolder, localTempPath, url);
                    }
                }, targetId);
            }
        } else {
            // An on-demand load is enqueued with no duplicate check. Its manager receives the zip
            // path, the expected content size and the content type instead of the temp path.
            TWXHighPriorityDownloadQueue.execute(new Runnable() {
                @Override
                public void run() {
                    new TWXHighPriorityDownloadManager(context, contentItemId, TWXContentRepository.localPath(context), localFolder, zipPath, contentSize, url, contentType);
                }
            }, targetId);
        }
    }

    /**
     * Installs a downloaded file. It hops to the main thread to look the item up, then moves or
     * unpacks the temp file at localTempPath according to the item's content type.
     */
    public static void processDownloadedContentItem(final String contentItemId, final boolean isPreload, final Context context, final String localTempPath) {
        Needle.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId, context);

                if (contentItem == null) {
                    TWXLogger.error("Invalid content ID for downloaded item: " + contentItemId);
                    // Reported as failed, which releases the item's queue entry.
                    TWXDownloadManager.postDownloadFailed("Invalid content ID for downloaded item: " + contentItemId, contentItemId, isPreload, context);
                } else {
                    final String localPath = contentItem.localPath(context);
                    String zipPath = contentItem.zipPath(context);
                    final String contentURL = contentItem.localURL(context);
                    String contentType = contentItem.getContentType();

                    // PDFs and images are single files: the temp file is moved to the zip path,
                    // and the item is then reported complete.
                    if (contentType.equals("pdf") || contentType.equals("image")) {
                        TWXFileKit.moveItemFromPath(localTempPath, zipPath);
                        TWXDownloadManager.postDownloadComplete(contentURL, contentItem.getId(), isPreload, context);
                    } else if (contentType.equals("article") || contentType.equals("indesign-article")) {
                        TWXArticleProcessingQueue.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TWXLogger.debug("Decompressing: " + localTempPath);
                                    ZipFile zipfile = new ZipFile(localTempPath);
                                    // All entries are checked before anything is written.
                                    // Extraction goes to a staging folder named localPath plus
                                    // kPreloadSuffix, not into the live folder.
                                    verifyEntriesInsideFolder(zipfile, localPath + TWXAppConstants.kPreloadSuffix);
                                    final ProgressMonitor progress = zipfile.getProgressMonitor();
                                    Timer progressTimer = new Timer();
                                    // Every 500 ms, while the monitor is not ready, unzip progress
                                    // is mapped onto the upper half of the range. For example, 40%
                                    // unzipped gives 50 + (int)(40 * 0.5f) = 70.
                                    progressTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (progress.getState() != ProgressMonitor.STATE_READY) {
                                                int pctDone = 50 + (int) (progress.getPercentDone() * 0.5f);
                                                TWXLogger.info("[%s] Unzip Progress: %d%%", contentItemId, pctDone);
                                                TWXDownloadManager.postProgress(String.valueOf(pctDone), contentItemId);
                                            }
                                        }
                                    }, 0, 500 /*ms*/);
                                    try {
                                        zipfile.extractAll(localPath + TWXAppConstants.kPreloadSuffix);
                                    } finally {
                                        // Cancelled in finally, so the timer stops even when
                                        // extraction throws.
                                        progressTimer.cancel();
                                    }
                                    // Reaching this point means extraction finished. Only now is
                                    // the old folder deleted and the staged folder moved into
                                    // place, so a failed unzip leaves the previous content in
                                    // place.
                                    TWXLogger.info("[%s] Unzip Progress: 100%%", contentItemId);

                                    // delete old content
                                    TWXFileKit.deleteRecursive(localPath);
                                    // move unzipped content
                                    TWXFileKit.moveItemFromPath(localPath + TWXAppConstants.kPreloadSuffix, localPath);
                                    // delete temp file
                                    TWXFileKit.deleteRecursive(new File(localTempPath));

                                    // Completion uses the local URL that was read on the main
                                    // thread before the job was queued.
                                    TWXDownloadManager.postDownloadComplete(contentURL, contentItemId, isPreload, context);
                                } catch (Exception e) {
                                    // On failure the temp file is removed and the exception text
                                    // is posted.
                                    TWXFileKit.deleteRecursive(new File(localTempPath));
                                    TWXDownloadManager.postDownloadFailed(e.toString(), contentItemId, isPreload, context);
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Throws before any extraction if an entry would resolve outside destination. Both paths are
     * canonical, so ".." segments are resolved before the comparison: with destination /d/x, the
     * entry "../y" resolves to /d/y and fails. Appending the separator to the prefix stops a
     * sibling such as /d/x2 from passing startsWith. An entry that resolves to the folder itself
     * is allowed.
     */
    private static void verifyEntriesInsideFolder(ZipFile zipfile, String destination) throws Exception {
        String basePath = new File(destination).getCanonicalPath();
        String basePrefix = basePath + File.separator;
        for (Object header : zipfile.getFileHeaders()) {
            String name = ((FileHeader) header).getFileName();
            String targetPath = new File(destination, name).getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                throw new IOException("Zip entry outside of target folder: " + name);
            }
        }
    }

}
