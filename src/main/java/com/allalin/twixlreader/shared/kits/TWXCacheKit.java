/*
 * Manages on-disk caches. Bitmaps are stored as PNG files in the repository's cache folder, keyed
 * by an id. fullCleanup deletes the content repository and share cache and clears the image cache.
 * cleanupCache resets the cache folder and makes sure the repository and fonts folders exist. In
 * the background it then deletes repository entries that have no database item and evicts
 * least-visited items until the repository fits the maximum size. Both cleanups are queued
 * serially under the task type "cache-cleanup" and call their callback on the main thread.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.TWXPicassoTools;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

import needle.Needle;

public final class TWXCacheKit {

    private TWXCacheKit() {
    }


    /**
     * Returns null when the file is missing, when decoding fails or when any exception is logged.
     * ARGB_8888 keeps full color with alpha.
     */
    public static Bitmap getCachedBitmap(String cacheId, Context context) {
        try {
            File imageFile = getCachePath(cacheId, context);
            if (imageFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            }
        } catch (Exception e) {
            TWXLogger.error(e);
        }
        return null;
    }
    /**
     * A null bitmap is ignored, and write errors are logged rather than thrown.
     */
    public static void cacheBitmap(String cacheId, Bitmap bitmap, Context context) {
        if (bitmap != null) {
            try {
                File imageFile = getCachePath(cacheId, context);
                TWXImageKit.writeBitmapToFile(bitmap, imageFile);
            } catch (Exception e) {
                TWXLogger.error(e);
            }
        }
    }
    private static File getCachePath(String cacheId, Context context) {
        String cachePath = TWXContentRepository.cachePath(context);
        // An id such as "cover-12" maps to <cachePath>/cover-12.png, the same path for reading and
        // writing.
        String imagePath = cachePath + File.separator + cacheId + ".png";
        return new File(imagePath);
    }

    // completely remove the cache
    public static void fullCleanup(final Context context, final TWXCallback completionCallback) {
        // The serial "cache-cleanup" task type keeps this from running at the same time as
        // cleanupCache.
        Needle.onBackgroundThread()
                .withTaskType("cache-cleanup")
                .serially()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        TWXLogger.info("Removing the content repository");
                        String repositoryPath = TWXContentRepository.localPath(context);
                        // The repository is deleted entirely, so nothing local stays for any
                        // content item.
                        TWXFileKit.deleteRecursive(repositoryPath);

                        TWXLogger.info("Removing the share cache");
                        String shareCachePath = TWXContentRepository.cachePath(context);
                        TWXFileKit.deleteRecursive(shareCachePath);

                        TWXLogger.info("Removing the image cache");
                        TWXPicassoTools.clearCache(context);

                        // The callback is posted to the main thread only after every deletion, and
                        // it is skipped when null.
                        if (completionCallback != null) {
                            Needle.onMainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    completionCallback.callback();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * The folder work and the image-cache clearing here run on the caller's thread; only the
     * pruning below is moved to the background.
     */
    public static void cleanupCache(final Context context, final TWXCallback completionCallback) {
        TWXLogger.info("Cleaning up the cache");
        final String cachePath = TWXContentRepository.cachePath(context);
        // The share cache folder is recreated, which drops every cached bitmap.
        TWXFileKit.recreateDirectory(cachePath);

        final String repositoryPath = TWXContentRepository.localPath(context);
        TWXFileKit.createDirectory(repositoryPath);

        // create the fonts-folder if it doesn't exist yet
        final String fontsPath = TWXContentRepository.fontsPath(context);
        TWXFileKit.createDirectory(fontsPath);


        // also clear the image-cache
        TWXPicassoTools.clearCache(context);

        Needle.onBackgroundThread()
                .withTaskType("cache-cleanup")
                .serially()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // 1) delete items no longer used
                        try {
                            // refresh the files list
                            ArrayList<String> cachedFiles = TWXFileKit.listContentsOfPath(repositoryPath);
                            // Each directory entry name is treated as a content item id, and any
                            // entry with no matching item is deleted.
                            if (cachedFiles.size() > 0) {
                                for (String cachedFile : cachedFiles) {
                                    // do we have this item in the database?
                                    if (TWXContentRepository.contentItemById(cachedFile, context) == null) {
                                        TWXLogger.info("Cleaning up: " + cachedFile, context);

                                        String fullPath = repositoryPath + File.separator + cachedFile;
                                        TWXFileKit.deleteItem(fullPath);
                                    }
                                }
                            }



                            // 2) delete items to keep to the max cache-size
                            long maxSize = TWXReaderSettings.maxCacheSize(context);
                            // A maximum of zero or less turns off size-based eviction.
                            long totalSize = TWXFileKit.fileSize(repositoryPath);
                            // the max-cache-size has to be a positive number
                            if (maxSize > 0 && totalSize > maxSize) {
                                TWXLogger.info("Maximum cache size: " + maxSize, context);
                                TWXLogger.info("Cache size before cleanup: " + totalSize, context);

                                // Items are evicted in the order leastVisitedContentItems returns
                                // them.
                                RealmResults<TWXContentItem> contentItems = TWXContentRepository.leastVisitedContentItems(context);
                                int i = 0;
                                int size = contentItems.size();

                                // The loop subtracts recorded disk usage instead of re-measuring.
                                // With a maximum of 100, a total of 160 and items using 30 and 40,
                                // the total falls to 130 and then to 90, and the loop stops.
                                // Running out of items ends the loop even while the total is still
                                // too large.
                                while (totalSize > maxSize) {
                                    if (i < size) {
                                        TWXContentItem contentItem = contentItems.get(i++);
                                        TWXLogger.info("Deleting: " + contentItem.getId() + " - size: " + contentItem.getDiskUsage(), context);
                                        contentItem.clearDiskCache(context);
                                        // The recorded usage is zeroed only after this
                                        // subtraction.
                                        totalSize -= contentItem.getDiskUsage();

                                        Realm realm = TWXContentRepository.getRealm(context);
                                        // Realm changes a managed object only inside a write
                                        // transaction.
                                        realm.beginTransaction();
                                        contentItem.setDiskUsage(0);
                                        realm.commitTransaction();
                                    } else {
                                        // nothing left to delete
                                        break;
                                    }
                                }

                                // The real size is measured again, since recorded usage can differ
                                // from what is on disk.
                                totalSize = TWXFileKit.fileSize(repositoryPath);
                                TWXLogger.info("Cache size after cleanup: " + totalSize, context);
                            }

                        } catch (Exception e) {
                            // An exception stops the remaining pruning, but the completion
                            // callback below still runs.
                            TWXLogger.error(e);
                        }

                        // Posted to the main thread after pruning, whether it succeeded or not.
                        if (completionCallback != null) {
                            Needle.onMainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    completionCallback.callback();
                                }
                            });
                        }
                    }
                });
    }
}
