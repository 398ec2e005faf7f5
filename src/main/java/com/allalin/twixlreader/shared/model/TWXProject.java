/*
 * Realm model of one project, read mostly through plain getters. setSessionId, setEtag,
 * setTitleFont, setActionsFont and the one-argument setEntitlementToken change fields directly, so
 * on a managed object they need a write transaction the caller already holds, or Realm throws.
 * setNextFullReload and the Context overload of setEntitlementToken open and commit one on the
 * Realm from TWXContentRepository. Entitlement support and the presence of a token are both
 * derived from whether the url or token string is empty.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.text.TextUtils;

import com.allalin.twixlreader.shared.kits.TWXDateKit;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * Realm-stored project (publication). Filled from the "project" object of the application
 * response and from the entries of the applications list; the methods that take a Context open
 * their own write transaction.
 */
public class TWXProject extends RealmObject {

    @PrimaryKey @Required private String id;
    private String name;
    /**
     * Indexed for Realm queries that match on these values.
     */
    @Index private String sortName;
    @Index private String filter;
    @Index private String sessionId;
    private String summary;
    private String accountName;
    private String logoUrl;
    private String mode;
    private String etag;
    /**
     * The font ids are plain strings kept next to the linked TWXCustomFont objects, which are set
     * separately through setTitleFont and setActionsFont.
     */
    private String titleFontId;
    private String actionsFontId;
    private TWXCustomFont titleFont;
    private TWXCustomFont actionsFont;
    private float titleFontSize;
    private String navBarBackgroundColor;
    private String navBarForegroundColor;
    private String navBarTintColor;
    private String appTintColor;
    private String supportedOrientations;
    private boolean allowArticlePreloading;
    private boolean allowSocialSharing;
    private String contentId;
    private String supportEmail;
    private String googleAnalyticsKeyAndroid;
    private Date nextFullReload;
    private boolean promptForAppStoreRating;
    private boolean offlineMode;
    private String entitlementsUrl;
    private String entitlementsUrlStyle;
    private boolean entitlementsRequired;
    private boolean entitlementsAutoLogout;
    private String entitlementsLoginTitle;
    private String entitlementsLogoutTitle;
    private String entitlementToken;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getTitleFontId() {
        return titleFontId;
    }

    public String getActionsFontId() {
        return actionsFontId;
    }

    public TWXCustomFont getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(TWXCustomFont titleFont) {
        this.titleFont = titleFont;
    }

    public void setActionsFont(TWXCustomFont actionsFont) {
        this.actionsFont = actionsFont;
    }

    public float getTitleFontSize() {
        return titleFontSize;
    }

    public String getNavBarBackgroundColor() {
        return navBarBackgroundColor;
    }

    public String getNavBarForegroundColor() {
        return navBarForegroundColor;
    }

    public String getNavBarTintColor() {
        return navBarTintColor;
    }

    public String getAppTintColor() {
        return appTintColor;
    }

    public String getSupportedOrientations() {
        return supportedOrientations;
    }

    public boolean getAllowArticlePreloading() {
        return allowArticlePreloading;
    }

    public boolean getAllowSocialSharing() {
        return allowSocialSharing;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getGoogleAnalyticsKeyAndroid() {
        return googleAnalyticsKeyAndroid;
    }

    public boolean getPromptForAppStoreRating() {
        return promptForAppStoreRating;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public Date getNextFullReload() {
        return nextFullReload;
    }

    /**
     * Stores the next reload time in its own write transaction; null makes the next open reload
     * from the server.
     */
    public void setNextFullReload(Date nextFullReload, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        // beginTransaction waits for a write transaction on another thread and throws if this
        // thread already has one open, so this must not be called from inside a transaction.
        realm.beginTransaction();
        this.nextFullReload = nextFullReload;
        realm.commitTransaction();
    }

    /**
     * Opens a new window of the default refresh interval, starting now.
     */
    public void setNextFullReload(Context context) {
        // Example: with a default interval of 60 minutes, calling this at 10:00 stores 11:00.
        setNextFullReload(TWXDateKit.twxDateByAddingMinutes(TWXReaderSettings.defaultRefreshIntervalInMinutes(context)), context);
    }

    // Entitlements
    public boolean supportsEntitlements() {
        // Both a null and an empty url count as unsupported.
        return !TextUtils.isEmpty(entitlementsUrl);
    }

    public String getEntitlementsUrl() {
        return entitlementsUrl;
    }

    public String getEntitlementsUrlStyle() {
        return entitlementsUrlStyle;
    }

    public String getEntitlementsLoginTitle() {
        return entitlementsLoginTitle;
    }

    public String getEntitlementsLogoutTitle() {
        return entitlementsLogoutTitle;
    }

    public String getEntitlementToken() {
        return entitlementToken;
    }

    public boolean hasEntitlementToken() {
        // A null or empty token counts as none, so clearEntitlementToken makes this false.
        return !TextUtils.isEmpty(entitlementToken);
    }

    /**
     * For callers that already hold a write transaction.
     */
    public void setEntitlementToken(String entitlementToken) {
        this.entitlementToken = entitlementToken;
    }

    public void setEntitlementToken(String entitlementToken, Context context) {
        Realm realm = TWXContentRepository.getRealm(context);
        // Same pattern as setNextFullReload: do not call while a write transaction is open on this
        // thread.
        realm.beginTransaction();
        this.entitlementToken = entitlementToken;
        realm.commitTransaction();
    }

    public void clearEntitlementToken(Context context) {
        // Stores null in a transaction of its own, after which hasEntitlementToken returns false.
        setEntitlementToken(null, context);
    }
}
