// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served.
package com.epapyrus.plugpdf.core.viewer;

import android.view.MotionEvent;

public interface ReaderListener {

    void onLoadFinish(DocumentState.OPEN state);

    void onSingleTapUp(MotionEvent e);

    void onSearchFinish(boolean success);

    void onScroll(int distanceX, int distanceY);

    void onGoToPage(int pageIdx, int totalPages);

    void onDoubleTapUp(MotionEvent e);

    void onChangeZoom(double zoomLevel);

    void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int pageIdx);

    void onLongPress(MotionEvent e);
}
