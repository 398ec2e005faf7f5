/*
 * Static callbacks that download workers use to report progress, completion and failure.
 * Completion and failure both update the content item inside a Realm write transaction, then
 * release its entry in the low- or high-priority queue keyed by the item's target id. Progress is
 * always broadcast through the shared observable object, but completion and failure notifications
 * go out only for high-priority downloads.
 */
package com.allalin.twixlreader.shared.networking;

import android.content.Context;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.queues.TWXHighPriorityDownloadQueue;
import com.allalin.twixlreader.shared.queues.TWXLowPriorityDownloadQueue;

import io.realm.Realm;

public final class TWXDownloadManager {

	// Constructor
	private TWXDownloadManager() {
	}

	// methods
	public static void postProgress(String progress, String contentItemId) {
		TWXNotification twxNotification = new TWXNotification(TWXAppConstants.kNotificationsContentItemProgress, progress, contentItemId);
		TWXObservableObject.getInstance().updateValue(twxNotification);
	}

	public static void postDownloadComplete(String url, String contentItemId, boolean lowPriority, Context context) {

		Realm realm = TWXContentRepository.getRealm(context);

		// Realm accepts changes to managed objects only inside a write transaction, so it is
		// opened before the item is looked up and changed.
		realm.beginTransaction();

		TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId, context); 

		if (contentItem != null) {
			contentItem.setContentUrlString(url);
			// Post-processing and the disk-usage update run before the commit, so their changes
			// are saved in the same transaction as the new URL.
			contentItem.postProcess(context); 

			contentItem.updateDiskUsage(context); 
		}
		realm.commitTransaction();
		// An item deleted meanwhile (e.g. by a project sync) is released under its own id.
		String targetId = (contentItem != null) ? contentItem.getTargetId() : contentItemId;
		if (lowPriority) {
			TWXLowPriorityDownloadQueue.completed(targetId);
		} else {
			TWXHighPriorityDownloadQueue.completed(targetId);
		}
		// Low-priority downloads finish silently; only high-priority ones tell observers.
		if (!lowPriority) {
			TWXNotification twxNotification = new TWXNotification(TWXAppConstants.kNotificationsContentItemDownloaded, "", contentItemId);
			TWXObservableObject.getInstance().updateValue(twxNotification);
		}

	}

	public static void postDownloadFailed(String error, String contentItemId, boolean lowPriority, Context context) {
		Realm realm = TWXContentRepository.getRealm(context);

		realm.beginTransaction();
		TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId, context); 
		if (contentItem != null) {
			// Disk usage is recomputed even after a failure, since partial files may have been
			// written.
			contentItem.updateDiskUsage(context);
		}
		realm.commitTransaction();
		String targetId = (contentItem != null) ? contentItem.getTargetId() : contentItemId;
		if (lowPriority) {
			TWXLowPriorityDownloadQueue.completed(targetId);
		} else {
			TWXHighPriorityDownloadQueue.completed(targetId);
		}
		if (!lowPriority) {
			TWXNotification twxNotification = new TWXNotification(TWXAppConstants.kNotificationsContentItemDownloadFailed, error, contentItemId);
			TWXObservableObject.getInstance().updateValue(twxNotification);
		}

	}
}
