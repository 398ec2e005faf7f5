package com.allalin.twixlreader.views.detail.article.model;

/**
 * Publication-wide settings. publicationXml is the design size type, e.g. "1024x768";
 * bothOrientations is "both" when the publication may rotate. The defaults suit a fresh instance.
 */
public class TWXPublication {
    private String publicationXml = "";
    private String bothOrientations = "both";
    private boolean showStatusBar;
    private boolean scrollEnabled = true;

    public String getPublicationXml() {
        return publicationXml;
    }

    public String getBothOrientations() {
        return bothOrientations;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }
}
