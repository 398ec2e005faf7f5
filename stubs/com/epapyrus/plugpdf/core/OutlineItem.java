// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served: one outline entry.
package com.epapyrus.plugpdf.core;

public class OutlineItem {

    private final String title;
    private final int pageIdx;

    public OutlineItem(String title, int pageIdx) {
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
