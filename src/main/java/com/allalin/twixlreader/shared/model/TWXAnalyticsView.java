/*
 * Holds one recorded view event as a Realm object, keyed by a required string id and indexed on
 * provider and status so stored views can be filtered by those fields. Plain getters and setters
 * fill it in. toDictionary then turns it into a JSON object with snake_case keys, adding the
 * device UUID from TWXDeviceKit.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.allalin.twixlreader.shared.kits.TWXDeviceKit;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

import org.json.JSONObject;

public class TWXAnalyticsView extends RealmObject {

    /**
     * Realm rejects a null id, and each stored view must have a distinct one.
     */
    @PrimaryKey @Required private String id;
    @Index private String provider;
    /**
     * Status is a bare int with no constants defined here; any value the caller sets is stored and
     * indexed as is.
     */
    @Index private int status;

    private String viewType;
    private String viewMode;
    private Date createdOn;

    private String sessionId;
    private String projectId;
    private String collectionId;
    private String contentItemId;
    private String analyticsName;
    private String orientation;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    public String getViewMode() {
        return viewMode;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setCollectionId(String collectionId)
    {
        this.collectionId = collectionId;
    }

    public String getCollectionId()
    {
        return collectionId;
    }

    public void setContentItemId(String contentItemId)
    {
        this.contentItemId = contentItemId;
    }

    public String getContentItemId()
    {
        return contentItemId;
    }

    public void setAnalyticsName(String analyticsName)
    {
        this.analyticsName = analyticsName;
    }

    public String getAnalyticsName()
    {
        return analyticsName;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    public String getOrientation()
    {
        return orientation;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The device UUID is looked up from the context on every call rather than stored with the
     * view. provider, status, sessionId and analyticsName are not written to the JSON. With
     * org.json, putting a null value removes the key, so unset string fields are simply left out.
     */
    public JSONObject toDictionary(Context context) throws Exception {
        JSONObject dic = new JSONObject();

        dic.put("id", getId());
        dic.put("uuid", TWXDeviceKit.getUUID(context));
        dic.put("view_type", viewType);
        dic.put("view_mode", viewMode);
        dic.put("project_uuid", projectId);
        dic.put("collection_uuid", collectionId);
        dic.put("content_item_uuid", contentItemId);
        dic.put("orientation", orientation);
        // createdOn must be set before this call or it throws a NullPointerException. Integer
        // division turns milliseconds into whole seconds, for example 2999 ms becomes 2.
        dic.put("created_on", createdOn.getTime() / 1000);

        return dic;
    }

}
