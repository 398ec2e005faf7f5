package com.allalin.twixlreader.views.pdf;

/**
 * One outline entry of the PDF side menu.
 */
public final class TWXPDFMenuItem {

    private final String title;
    private final int pageIdx;

    /**
     * contentUrl is the document's path. The menu cells show no page thumbnails, so it is not kept.
     */
    public TWXPDFMenuItem(String title, String contentUrl, int pageIdx) {
        this.title = title;
        this.pageIdx = pageIdx;
    }

    public String getTitle() {
        return title;
    }

    public int getPageIdx() {
        return pageIdx;
    }
}
