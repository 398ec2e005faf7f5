/*
 * Stores one collection's layout. Every public getter reads through a realmGet$ method, and each
 * of the two setters writes through realmSet$; here those methods just read or write the backing
 * field. Because no public accessor touches a field directly, any override of the
 * realmGet$/realmSet$ methods changes what every getter returns and where every setter writes. A
 * new public accessor has to go through those methods in the same way to keep that behaviour.
 */
package com.allalin.twixlreader.shared.model;

import io.realm.RealmObject;
import io.realm.TWXCollectionStyleRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm-stored layout of a collection. Its managed proxy (io.realm.TWXCollectionStyleRealmProxy)
 * overrides only the realmGet$/realmSet$ accessors, so every getter and setter goes through them.
 */
public class TWXCollectionStyle extends RealmObject implements TWXCollectionStyleRealmProxyInterface {
    @PrimaryKey @Required private String id;
    /**
     * No public getter or setter covers projectId; it is reached only through realmGet$projectId
     * and realmSet$projectId.
     */
    private String projectId;
    /**
     * setProject writes this link and leaves projectId unchanged.
     */
    private TWXProject project;
    private int numberOfColumns;
    private boolean allowSwipingInDetailView;
    private boolean showScrollbars;
    /**
     * Paddings are floats while the spacings below are ints, so spacing cannot hold fractional
     * values.
     */
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    private float paddingLeft;
    private int spacingHorizontal;
    private int spacingVertical;
    /**
     * Returned as stored, without checking for known direction values.
     */
    private String scrollDirection;
    private String backgroundColor;
    private String textColor;
    /**
     * Indexed for filtering by session. It has a public setter but is read only through
     * realmGet$sessionId.
     */
    @Index private String sessionId;

    public String getId() {
        return realmGet$id();
    }

    public void setProject(TWXProject project) {
        realmSet$project(project);
    }

    public int getNumberOfColumns() {
        return realmGet$numberOfColumns();
    }

    public boolean getAllowSwipingInDetailView() {
        return realmGet$allowSwipingInDetailView();
    }

    public boolean getShowScrollbars() {
        return realmGet$showScrollbars();
    }

    public float getPaddingTop() {
        return realmGet$paddingTop();
    }

    public float getPaddingRight() {
        return realmGet$paddingRight();
    }

    public float getPaddingBottom() {
        return realmGet$paddingBottom();
    }

    public float getPaddingLeft() {
        return realmGet$paddingLeft();
    }

    public int getSpacingHorizontal() {
        return realmGet$spacingHorizontal();
    }

    public int getSpacingVertical() {
        return realmGet$spacingVertical();
    }

    public String getScrollDirection() {
        return realmGet$scrollDirection();
    }

    public String getBackgroundColor() {
        return realmGet$backgroundColor();
    }

    public String getTextColor() {
        return realmGet$textColor();
    }

    public void setSessionId(String sessionId) {
        realmSet$sessionId(sessionId);
    }

    /**
     * The interface implementations start here, and they are the only members that read or write
     * the fields.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    /**
     * No public setter wraps the primary key; within this class it is written only here.
     */
    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public String realmGet$projectId() {
        return projectId;
    }

    @Override
    public void realmSet$projectId(String value) {
        this.projectId = value;
    }

    /**
     * No public getter wraps the project link either, so readers use realmGet$project.
     */
    @Override
    public TWXProject realmGet$project() {
        return project;
    }

    @Override
    public void realmSet$project(TWXProject value) {
        this.project = value;
    }

    /**
     * getNumberOfColumns returns this unchanged, so any stored value, including zero, reaches
     * callers.
     */
    @Override
    public int realmGet$numberOfColumns() {
        return numberOfColumns;
    }

    @Override
    public void realmSet$numberOfColumns(int value) {
        this.numberOfColumns = value;
    }

    @Override
    public boolean realmGet$allowSwipingInDetailView() {
        return allowSwipingInDetailView;
    }

    @Override
    public void realmSet$allowSwipingInDetailView(boolean value) {
        this.allowSwipingInDetailView = value;
    }

    @Override
    public boolean realmGet$showScrollbars() {
        return showScrollbars;
    }

    @Override
    public void realmSet$showScrollbars(boolean value) {
        this.showScrollbars = value;
    }

    @Override
    public float realmGet$paddingTop() {
        return paddingTop;
    }

    @Override
    public void realmSet$paddingTop(float value) {
        this.paddingTop = value;
    }

    @Override
    public float realmGet$paddingRight() {
        return paddingRight;
    }

    @Override
    public void realmSet$paddingRight(float value) {
        this.paddingRight = value;
    }

    @Override
    public float realmGet$paddingBottom() {
        return paddingBottom;
    }

    @Override
    public void realmSet$paddingBottom(float value) {
        this.paddingBottom = value;
    }

    @Override
    public float realmGet$paddingLeft() {
        return paddingLeft;
    }

    @Override
    public void realmSet$paddingLeft(float value) {
        this.paddingLeft = value;
    }

    @Override
    public int realmGet$spacingHorizontal() {
        return spacingHorizontal;
    }

    @Override
    public void realmSet$spacingHorizontal(int value) {
        this.spacingHorizontal = value;
    }

    @Override
    public int realmGet$spacingVertical() {
        return spacingVertical;
    }

    @Override
    public void realmSet$spacingVertical(int value) {
        this.spacingVertical = value;
    }

    @Override
    public String realmGet$scrollDirection() {
        return scrollDirection;
    }

    @Override
    public void realmSet$scrollDirection(String value) {
        this.scrollDirection = value;
    }

    @Override
    public String realmGet$backgroundColor() {
        return backgroundColor;
    }

    @Override
    public void realmSet$backgroundColor(String value) {
        this.backgroundColor = value;
    }

    /**
     * textColor and backgroundColor are plain strings; this class does no parsing of them.
     */
    @Override
    public String realmGet$textColor() {
        return textColor;
    }

    @Override
    public void realmSet$textColor(String value) {
        this.textColor = value;
    }

    @Override
    public String realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public void realmSet$sessionId(String value) {
        this.sessionId = value;
    }
}
