// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served: the
// display settings of a ReaderView and its annotation listener.
package com.epapyrus.plugpdf.core.viewer;

import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;

public class BasePlugPDFDisplay {

    /** MINIMUM: the whole page (or spread) fits the view. */
    public enum FitType {
        MINIMUM
    }

    /** HORIZONTAL: one page at a time; BILATERAL_HORIZONTAL: two pages side by side. */
    public enum PageDisplayMode {
        HORIZONTAL, BILATERAL_HORIZONTAL
    }

    AnnotEventListener annotEventListener;

    public void setAnnotEventListener(AnnotEventListener listener) {
        annotEventListener = listener;
    }
}
