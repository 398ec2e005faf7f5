// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served: a link
// annotation, either to a URI ("URI:<url>") or to a page of the same document ("GoTo:<page index>").
package com.epapyrus.plugpdf.core.annotation;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class AnnotLink extends BaseAnnot {

    private final String destination;
    private final int pageIdx;

    public AnnotLink(PDRectangle rect, String destination, int pageIdx) {
        super(rect);
        this.destination = destination;
        this.pageIdx = pageIdx;
    }

    public String getDestination() {
        return destination;
    }

    /** The target page of a GoTo link, -1 for a URI link. */
    public int getPageIdx() {
        return pageIdx;
    }
}
