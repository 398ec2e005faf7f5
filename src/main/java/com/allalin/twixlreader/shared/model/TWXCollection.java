/*
 * Stores a collection as a Realm object that can also be serialized, and links it to its project
 * and style both by id string and by object reference. sortField and sortDirection read sortMode
 * together to give the field and direction used when sorting by it. isPurchased decides access
 * from the free flag and two purchase sources. getAnalyticsNameForViewMode builds a
 * slash-separated name from the linked project, this collection and a view mode.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;

import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;

public class TWXCollection extends RealmObject implements Serializable {

    @PrimaryKey @Required private String id;
    private String name;
    private String title;
    private boolean isFree;
    private boolean isRoot;
    private boolean requiresEntitlements;
    private String logoUrl;
    private String productIdentifier;
    private String sortMode;
    private String openCollectionAs;
    private String previousOpenCollectionAs;
    /**
     * The setters do not keep this id and collectionStyle in step, so callers must set both to
     * match. The same holds for projectId and project.
     */
    private String collectionStyleId;
    private TWXCollectionStyle collectionStyle;
    @Index private String projectId;
    private TWXProject project;
    @Index private String sessionId;
    /**
     * sortField uses this field's name, "sortOrder", as the fallback sort key.
     */
    @Index private long sortOrder;

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setIsFree(boolean isFree)
    {
        this.isFree = isFree;
    }

    public boolean isFree()
    {
        return isFree;
    }

    public void setIsRoot(boolean isRoot)
    {
        this.isRoot = isRoot;
    }

    public boolean isRoot()
    {
        return isRoot;
    }

    public boolean isRequiresEntitlements()
    {
        return requiresEntitlements;
    }

    public void setRequiresEntitlements(boolean requiresEntitlements)
    {
        this.requiresEntitlements = requiresEntitlements;
    }

    public void setLogoUrl(String logoUrl)
    {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl()
    {
        return logoUrl;
    }

    public void setProductIdentifier(String productIdentifier)
    {
        this.productIdentifier = productIdentifier;
    }

    public String getProductIdentifier()
    {
        return productIdentifier;
    }

    public void setSortMode(String sortMode)
    {
        this.sortMode = sortMode;
    }

    public String getSortMode()
    {
        return sortMode;
    }

    public void setOpenCollectionAs(String openCollectionAs) {
        this.openCollectionAs = openCollectionAs;
    }

    public String getOpenCollectionAs() {
        return openCollectionAs;
    }

    public void setPreviousOpenCollectionAs(String previousOpenCollectionAs) {
        this.previousOpenCollectionAs = previousOpenCollectionAs;
    }

    public String getPreviousOpenCollectionAs() {
        return previousOpenCollectionAs;
    }

    public void setCollectionStyleId(String collectionStyleId)
    {
        this.collectionStyleId = collectionStyleId;
    }

    public String getCollectionStyleId()
    {
        return collectionStyleId;
    }

    public void setCollectionStyle(TWXCollectionStyle collectionStyle)
    {
        this.collectionStyle = collectionStyle;
    }

    public TWXCollectionStyle getCollectionStyle()
    {
        return collectionStyle;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setProject(TWXProject project)
    {
        this.project = project;
    }

    public TWXProject getProject()
    {
        return project;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    /**
     * sortMode must be non-null or equals throws a NullPointerException. Only the exact value
     * "publish-date" selects "publishedOn"; any other mode, including an empty string, falls back
     * to "sortOrder". "publishedOn" is not a field of this class.
     */
    public String sortField()
    {
      if (getSortMode().equals("publish-date"))
      {
        return "publishedOn";
      }
      else
      {
        return "sortOrder";
      }
    }

    /**
     * This must match sortField's test so field and direction agree: "publish-date" sorts
     * descending, every other mode ascending. A null sortMode also throws here.
     */
    public Sort sortDirection()
    {
        if (getSortMode().equals("publish-date"))
        {
          return Sort.DESCENDING;
        }
        else
        {
          return Sort.ASCENDING;
        }
    }

    // In App Purchase
    public boolean isPurchased(Context context)
    {
        // Checks run in order and stop at the first true. A free collection needs no product
        // lookup. Otherwise the in-app purchase kit is asked, then the purchase registered in
        // preferences. All three use the same product identifier, which may be null.
        return (isFree() || TWXInAppPurchasesKit.productIdentiferIsPurchased(getProductIdentifier()) || TWXPreferences.isRegisteredAsPurchase(getProductIdentifier(), context));
    }

    public String getAnalyticsNameForViewMode(String viewMode)
    {
        // Requires a linked project, otherwise this throws a NullPointerException. For example,
        // project "Mag", name "Winter" and viewMode "grid" give "Mag/Winter/grid". A null name or
        // mode appears as the text "null".
        return getProject().getName() + "/" + name + "/" + viewMode;
    }

}
