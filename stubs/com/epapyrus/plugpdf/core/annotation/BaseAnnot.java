// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served: an
// annotation on a page, with its rectangle in the page's PDF coordinates.
package com.epapyrus.plugpdf.core.annotation;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class BaseAnnot {

    private final PDRectangle rect;

    public BaseAnnot(PDRectangle rect) {
        this.rect = rect;
    }

    public boolean contains(float x, float y) {
        return rect.contains(x, y);
    }
}
