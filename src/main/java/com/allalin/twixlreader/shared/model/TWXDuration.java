package com.allalin.twixlreader.shared.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm-stored subscription period of a project: one store product per duration, offered on the
 * paywall from the shortest to the longest.
 */
public class TWXDuration extends RealmObject {

    @PrimaryKey @Required private String id;
    @Index private String projectId;
    private TWXProject project;
    @Index private String sessionId;
    private int duration;
    private String title;
    private String productIdentifier;

    public void setProject(TWXProject project) {
        this.project = project;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTitle() {
        return title;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }
}
