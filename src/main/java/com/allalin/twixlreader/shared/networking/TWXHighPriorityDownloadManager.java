/*
 * Downloads one content item synchronously inside the constructor, streaming the HTTP body into
 * tempPath while a helper thread polls the file's size and posts percentage progress. Items of
 * type "article" or "indesign-article" report only up to 50%. After the body is written, the file
 * goes to TWXDownloadAPITask.processDownloadedContentItem as a high-priority item. Non-OK
 * responses and exceptions are reported through postDownloadFailed. The volatile isRunning flag is
 * the only state shared with the poller and stops it.
 */
package com.allalin.twixlreader.shared.networking;

import android.content.Context;
import android.os.SystemClock;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXFileKit;

import java.io.File;

public final class TWXHighPriorityDownloadManager {

	// Properties
	private volatile boolean isRunning;

	// Constructor
	public TWXHighPriorityDownloadManager(final Context context, final String contentItemId, final String targetPath, final String localFolder, final String tempPath, final float contentSize,
			String url, final String contentType) 
	{

		try {
			TWXFileKit.createDirectory(targetPath);
			TWXFileKit.createDirectory(localFolder);

			// Start download
			HttpRequest request = HttpRequest.get(url);

			if (request.ok()) {
				final File file = new File(tempPath);
				file.createNewFile();

				isRunning = true;

				TWXDownloadManager.postProgress("0", contentItemId);

				/*
				 * Posting progress
				 */
				new Thread() {
					private long previousProgress = -1;

					public void run() {
						while (isRunning && file.exists()) {
							long current = file.length();
							// contentSize is a float, so the division keeps fractions: 2,500,000
							// of 10,000,000 bytes gives 25, halved to 12 for articles. A
							// contentSize of 0 gives infinity, which rounds to the int maximum and
							// ends the loop at once.
							long progress = Math.round((current / contentSize) * 100);

							if (contentType.equalsIgnoreCase("article") || contentType.equalsIgnoreCase("indesign-article")) {
								progress /= 2;
							}

							// Logs only when the percentage changes, but posts it on every 100 ms
							// tick.
							if (progress != previousProgress) {
								TWXLogger.info("[" + contentItemId + "] Download Progress: %d%%", progress);
							}

							previousProgress = progress;

							TWXDownloadManager.postProgress(String.valueOf(progress), contentItemId);

							// Polling stops at the type's ceiling (50 or 100), when the file
							// disappears, or when isRunning is cleared.
							if ((contentType.equalsIgnoreCase("article") || contentType.equalsIgnoreCase("indesign-article")) ? progress >= 50 : progress >= 100) {
								break;
							} else {
								SystemClock.sleep(100);
							}
						}
					}
				}.start();

				// Blocks until the whole body is written to the temp file.
				request.receive(file);

				// The final percentage is posted explicitly because the poller may stop before
				// seeing the last bytes.
				if (contentType.equalsIgnoreCase("article") || contentType.equalsIgnoreCase("indesign-article")) {
					TWXDownloadManager.postProgress("50", contentItemId);
				} else {
					TWXDownloadManager.postProgress("100", contentItemId);
				}

				// Cleared before processing so the poller stops posting.
				isRunning = false;

				TWXLogger.info("Download finished: " + contentItemId);

				if (file != null) {
					TWXDownloadAPITask.processDownloadedContentItem(contentItemId, false, context, tempPath);
				}
			} else {
				TWXDownloadManager.postDownloadFailed(request.message(), contentItemId, false, context);
			}
			isRunning = false;
		} catch (Exception ex) {
			TWXLogger.error("Failed to download file: " + url, ex);

			TWXDownloadManager.postDownloadFailed(ex.toString(), contentItemId, false, context);
			isRunning = false;
		}
	}
}
