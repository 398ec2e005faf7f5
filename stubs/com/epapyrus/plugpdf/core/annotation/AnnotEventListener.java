// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served.
package com.epapyrus.plugpdf.core.annotation;

public interface AnnotEventListener {

    /** Returns true when the tap on the annotation was handled. */
    boolean onTapUp(BaseAnnot annot);

    boolean onLongPressDown(BaseAnnot annot);
}
