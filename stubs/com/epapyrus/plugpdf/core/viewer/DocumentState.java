// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served.
package com.epapyrus.plugpdf.core.viewer;

public final class DocumentState {

    private DocumentState() {
    }

    /** Outcome of ReaderView.openFile, given to ReaderListener.onLoadFinish. */
    public enum OPEN {
        SUCCESS, ALL_TASK_COMPLETED, WRONG_PASSWD, FAILED
    }
}
