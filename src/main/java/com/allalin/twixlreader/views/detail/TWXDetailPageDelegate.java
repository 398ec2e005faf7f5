package com.allalin.twixlreader.views.detail;

/**
 * Interface for detail page fragment delegate.
 */
public interface TWXDetailPageDelegate {

    /**
     * When a detail page should show navigation tools.
     */
    void onDetailPageShowNavigationTools();

    /**
     * When a detail page should hide navigation tools.
     */
    void onDetailPageHideNavigationTools();

    /**
     * When a detail page should toggle navigation tools.
     */
    void onDetailPageToggleNavigationTools();

    /**
     * When a detail page should show Table of content.
     */
    void onDetailPageShowTOC();

    /**
     * Load URL in view.
     *
     * @param url String
     */
    void onLoadURL(String url);
}
