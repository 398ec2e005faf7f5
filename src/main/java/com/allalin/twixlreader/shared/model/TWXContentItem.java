package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.queues.TWXHighPriorityDownloadQueue;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.util.Date;

/**
 * Realm-stored content item of a collection. Packaged items are downloaded into their own folder
 * under the content repository, named after the target id: pdf and image items are one file
 * there, the other packaged types are a zip unpacked into that folder.
 */
public class TWXContentItem extends RealmObject {

    @PrimaryKey @Required private String id;
    @Index private String name;
    @Index private String projectId;
    private TWXProject project;
    @Index private String collectionId;
    private TWXCollection collection;
    private String cellStyleId;
    private TWXCellStyle cellStyle;
    private String targetCollectionId;
    private TWXCollection targetCollection;
    private String targetContentItemId;
    @Index private String sessionId;
    @Index private long sortOrder;
    private Date createdOn;
    private Date publishedOn;
    private Date lastVisit;
    private long diskUsage;
    private String contentType;
    private String contentData;
    private long contentSize;
    private String contentUrlString;
    private boolean hasContent;
    private boolean packaged;
    private boolean highlightable;
    private boolean isFree;
    private boolean showInBrowse;
    private boolean showInDetail;
    private boolean showInToc;
    private String status;
    private String productIdentifier;
    private String title;
    private String tagline;
    private String author;
    private String category;
    private String articleUrl;
    private String sharingText;
    private String titleText;
    private String subtitleText;
    private String tocTitleText;
    private String tocSubtitleText;
    private String tocImageUrl;
    private String coverImageUrl;
    private float widthPortrait;
    private float heightPortrait;
    private float widthLandscape;
    private float heightLandscape;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProjectId() {
        return projectId;
    }

    public TWXProject getProject() {
        return project;
    }

    public void setProject(TWXProject project) {
        this.project = project;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public TWXCollection getCollection() {
        return collection;
    }

    public void setCollection(TWXCollection collection) {
        this.collection = collection;
    }

    public String getCellStyleId() {
        return cellStyleId;
    }

    public TWXCellStyle getCellStyle() {
        return cellStyle;
    }

    public void setCellStyle(TWXCellStyle cellStyle) {
        this.cellStyle = cellStyle;
    }

    public String getTargetCollectionId() {
        return targetCollectionId;
    }

    public TWXCollection getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(TWXCollection targetCollection) {
        this.targetCollection = targetCollection;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setLastVisit(Date lastVisit) {
        this.lastVisit = lastVisit;
    }

    public long getDiskUsage() {
        return diskUsage;
    }

    public void setDiskUsage(long diskUsage) {
        this.diskUsage = diskUsage;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentData() {
        return contentData;
    }

    public long getContentSize() {
        return contentSize;
    }

    public String getContentUrlString() {
        return contentUrlString;
    }

    public void setContentUrlString(String contentUrlString) {
        this.contentUrlString = contentUrlString;
    }

    public boolean isHasContent() {
        return hasContent;
    }

    public boolean isPackaged() {
        return packaged;
    }

    public boolean isHighlightable() {
        return highlightable;
    }

    public boolean isShowInDetail() {
        return showInDetail;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public String getTagline() {
        return tagline;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getArticleUrl() {
        return articleUrl == null ? "" : articleUrl;
    }

    public String getSharingText() {
        return sharingText == null ? "" : sharingText;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public String getTocSubtitleText() {
        return tocSubtitleText;
    }

    public String getTocImageUrl() {
        return tocImageUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public float getWidthPortrait() {
        return widthPortrait;
    }

    public float getHeightPortrait() {
        return heightPortrait;
    }

    public float getWidthLandscape() {
        return widthLandscape;
    }

    public float getHeightLandscape() {
        return heightLandscape;
    }

    /**
     * Never null, since callers test it with isEmpty() to fall back on the title text.
     */
    public String getTocTitleText() {
        return (tocTitleText == null) ? "" : tocTitleText;
    }

    public boolean isPublished() {
        return "published".equalsIgnoreCase(status);
    }

    public String getFormattedStatus() {
        return (status == null) ? "" : status.replace('-', ' ');
    }

    /**
     * The item whose content this item shows: the download queues and the local folder use it.
     */
    public String getTargetId() {
        return (targetContentItemId == null || targetContentItemId.isEmpty()) ? id : targetContentItemId;
    }

    public String analyticsName() {
        return getCollection().getProject().getName() + "/" + getCollection().getName() + "/" + name;
    }

    // In App Purchase
    public boolean isPurchased(Context context) {
        // Same rule as TWXCollection.isPurchased, on the item's own product.
        return (isFree || TWXInAppPurchasesKit.productIdentiferIsPurchased(productIdentifier) || TWXPreferences.isRegisteredAsPurchase(productIdentifier, context));
    }

    // Local content
    private boolean isSingleFile() {
        return "pdf".equals(contentType) || "image".equals(contentType);
    }

    public String localFolder(Context context) {
        return TWXContentRepository.localPath(context) + File.separator + getTargetId();
    }

    public String localFolderPath(String fileName, Context context) {
        return localFolder(context) + File.separator + fileName;
    }

    /**
     * Where a download is kept: the file itself for pdf and image items, the zip for the others.
     */
    public String zipPath(Context context) {
        return localFolderPath("content." + (isSingleFile() ? contentType : "zip"), context);
    }

    public String localTempPath(Context context) {
        return localFolderPath("content.download", context);
    }

    /**
     * The downloaded file of a pdf or image item, else the folder the package is unpacked into.
     */
    public String localPath(Context context) {
        return isSingleFile() ? zipPath(context) : localFolder(context);
    }

    /**
     * What a viewer loads: the file of a pdf or image item, else the index page in the folder.
     */
    public String localURL(Context context) {
        return isSingleFile() ? localPath(context) : localFolderPath(TWXAppConstants.kIndexFileName, context);
    }

    /**
     * Only an on-demand download counts: a preload in flight does not hold back the download of a
     * page that asks for the item.
     */
    public boolean isDownloading() {
        return TWXHighPriorityDownloadQueue.isInQueue(getTargetId());
    }

    /**
     * An item that is not packaged counts as downloaded once its content URL is known. A packaged
     * one needs its local content, and for an unpacked package no archive left beside it and a
     * folder that is not empty (a failed unpack leaves it empty).
     */
    public boolean isDownloaded(Context context) {
        if (!packaged)
            return contentUrlString != null;

        if (isDownloading() || !TWXFileKit.fileExists(localPath(context)))
            return false;

        return isSingleFile() || !(TWXFileKit.fileExists(zipPath(context)) || TWXFileKit.fileExists(localTempPath(context)) || TWXFileKit.listContentsOfPath(localPath(context)).isEmpty());
    }

    /**
     * Runs in the write transaction that completes a download: an "article" package gets its index
     * page rendered from the project's template of that name.
     */
    public void postProcess(Context context) {
        if (packaged && "article".equals(contentType)) {
            TWXContentTemplate template = TWXContentRepository.contentTemplateByName(contentType, projectId, context);
            if (template != null)
                template.renderWithContentItemId(id, context);
        }
    }

    /**
     * Must run inside a write transaction.
     */
    public void updateDiskUsage(Context context) {
        diskUsage = TWXFileKit.fileSize(localFolder(context));
    }

    /**
     * Deletes the local content only; the stored disk usage is left to the caller.
     */
    public void clearDiskCache(Context context) {
        TWXFileKit.deleteRecursive(localFolder(context));
    }
}
