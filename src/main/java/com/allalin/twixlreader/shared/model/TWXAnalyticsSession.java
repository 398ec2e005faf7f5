package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.allalin.twixlreader.shared.kits.TWXDeviceKit;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

import org.json.JSONObject;

/**
 * One recorded reading session stored in Realm, one row per provider; sessionId stays null until a
 * dispatch claims the row.
 */
public class TWXAnalyticsSession extends RealmObject {

    @PrimaryKey @Required private String id;
    @Index private String provider;
    private String sessionId;
    private String projectId;
    private Date startTime;
    private Date endTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Upload payload, in the form of TWXAnalyticsView.toDictionary: times in whole unix seconds.
     */
    public JSONObject toDictionary(Context context) throws Exception {
        JSONObject dic = new JSONObject();

        dic.put("id", id);
        dic.put("uuid", TWXDeviceKit.getUUID(context));
        dic.put("project_uuid", projectId);
        dic.put("started_on", startTime.getTime() / 1000);
        dic.put("ended_on", endTime.getTime() / 1000);

        return dic;
    }
}
