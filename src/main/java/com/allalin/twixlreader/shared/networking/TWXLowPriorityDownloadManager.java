/*
 * Performs the same blocking download as the high-priority manager but without progress reporting.
 * It creates the target and local folders, fetches the URL into tempPath, then passes the file to
 * processDownloadedContentItem with the low-priority flag set. Failures go to postDownloadFailed
 * with lowPriority true, which releases the low-priority queue entry without notifying observers.
 */
package com.allalin.twixlreader.shared.networking;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXFileKit;

import java.io.File;

public final class TWXLowPriorityDownloadManager {

	// Constructor
	public TWXLowPriorityDownloadManager(final Context context, final String contentItemId, final String targetPath, final String localFolder, final String tempPath, String url) {

		try {
			TWXFileKit.createDirectory(targetPath);
			TWXFileKit.createDirectory(localFolder);

			// Start download
			HttpRequest request = HttpRequest.get(url);

			// A non-OK response is reported as a failure, which releases the queue entry.
			if (request.ok()) {
				final File file = new File(tempPath);
				file.createNewFile();

				request.receive(file);

				TWXLogger.info("Download finished: " + contentItemId);

				if (file != null) {
					TWXDownloadAPITask.processDownloadedContentItem(contentItemId, true, context, tempPath);
				}
			} else {
				TWXDownloadManager.postDownloadFailed(request.message(), contentItemId, true, context);
			}
		} catch (Exception ex) {
			TWXLogger.error("Failed to download file: " + url, ex);

			// Exceptions from directory creation, the request or the file write all end up here,
			// so the queue entry is still released.
			TWXDownloadManager.postDownloadFailed(ex.toString(), contentItemId, true, context);
		}
	}
}
