// Stands in for the PlugPDF viewer library (com.epapyrus.plugpdf), which is not served. A plain
// viewer: pdfbox opens the document (with its password) and reads the pages and link annotations;
// no page is drawn, the view shows "Page n of m". It keeps the current page, pages on a horizontal
// fling, and hands taps to the listeners (a tapped link first, then the single tap).
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReaderView extends TextView {

    /** A page's box, rotation and links, read when the document is opened. */
    private static final class Page {
        final PDRectangle box;
        final int rotation;
        final List<AnnotLink> links = new ArrayList<>();

        Page(PDDocument document, PDPage page) throws IOException {
            box = page.getCropBox();
            rotation = (page.getRotation() % 360 + 360) % 360;
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink) || annotation.getRectangle() == null) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDAction action = link.getAction();
                PDDestination destination = action instanceof PDActionGoTo
                        ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                if (destination instanceof PDNamedDestination) {
                    destination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
                }
                if (action instanceof PDActionURI) {
                    links.add(new AnnotLink(link.getRectangle(), "URI:" + ((PDActionURI) action).getURI(), -1));
                } else if (destination instanceof PDPageDestination) {
                    int target = ((PDPageDestination) destination).retrievePageNumber();
                    if (target >= 0) {
                        links.add(new AnnotLink(link.getRectangle(), "GoTo:" + target, target));
                    }
                }
            }
        }

        float width() {
            return rotation % 180 == 0 ? box.getWidth() : box.getHeight();
        }

        float height() {
            return rotation % 180 == 0 ? box.getHeight() : box.getWidth();
        }
    }

    private final BasePlugPDFDisplay display = new BasePlugPDFDisplay();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;
    private ReaderListener readerListener;
    private BasePlugPDFDisplay.PageDisplayMode displayMode = BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL;
    private List<Page> pages = new ArrayList<>();
    private int pageIdx = 0;

    public ReaderView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                int start = spreadStart(pageIdx);
                int target = velocityX < 0 ? start + spreadSize(start) : spreadStart(start - 1);
                if (target >= 0 && target < pages.size() && target != pageIdx) {
                    goToPage(target);
                }
                return true;
            }
        });
    }

    /** The only fit type is MINIMUM: the page (or spread) always fits the view. */
    public void setFitType(BasePlugPDFDisplay.FitType fitType) {
    }

    /** Changes the mode without calling onChangeDisplayMode. */
    public void setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode) {
        displayMode = mode;
        showPage();
    }

    /**
     * Reads the document at once and delivers the outcome to onLoadFinish later on the main
     * thread, so a listener set after this call still gets it. A "file:" URL is taken as its path.
     */
    public void openFile(String path, String password) {
        DocumentState.OPEN state;
        String file = path.startsWith("file:") ? Uri.parse(path).getPath() : path;
        try (PDDocument document = PDDocument.load(new File(file), password == null ? "" : password)) {
            List<Page> loaded = new ArrayList<>();
            for (PDPage page : document.getPages()) {
                loaded.add(new Page(document, page));
            }
            pages = loaded;
            pageIdx = 0;
            state = DocumentState.OPEN.SUCCESS;
        } catch (InvalidPasswordException e) {
            state = DocumentState.OPEN.WRONG_PASSWD;
        } catch (IOException e) {
            state = DocumentState.OPEN.FAILED;
        }
        showPage();
        final DocumentState.OPEN result = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (readerListener != null) {
                    readerListener.onLoadFinish(result);
                }
            }
        });
    }

    public BasePlugPDFDisplay getPlugPDFDisplay() {
        return display;
    }

    /** 0-based; clamped to the document. Calls onGoToPage once the page is set. */
    public void goToPage(int idx) {
        if (pages.isEmpty()) {
            return;
        }
        pageIdx = Math.max(0, Math.min(idx, pages.size() - 1));
        showPage();
        if (readerListener != null) {
            readerListener.onGoToPage(pageIdx, pages.size());
        }
    }

    public void setReaderListener(ReaderListener listener) {
        readerListener = listener;
    }

    public void clear() {
        handler.removeCallbacksAndMessages(null);
        pages = new ArrayList<>();
        pageIdx = 0;
        setText("");
    }

    public int getPageIdx() {
        return pageIdx;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }

    /** First page of the spread that shows page idx. */
    private int spreadStart(int idx) {
        if (displayMode != BasePlugPDFDisplay.PageDisplayMode.BILATERAL_HORIZONTAL) {
            return idx;
        }
        if (PropertyManager.isUseBilateralCoverDisplay()) {
            return idx <= 0 ? idx : idx - (idx + 1) % 2;
        }
        return idx - Math.abs(idx % 2);
    }

    private int spreadSize(int start) {
        boolean bilateral = displayMode == BasePlugPDFDisplay.PageDisplayMode.BILATERAL_HORIZONTAL;
        return bilateral && (start > 0 || !PropertyManager.isUseBilateralCoverDisplay()) ? 2 : 1;
    }

    private void showPage() {
        if (pages.isEmpty()) {
            setText("");
            return;
        }
        int start = spreadStart(pageIdx);
        int end = Math.min(start + spreadSize(start), pages.size());
        setText((end - start > 1 ? "Pages " + (start + 1) + "-" + end : "Page " + (start + 1)) + " of " + pages.size());
    }

    private void tap(MotionEvent e) {
        AnnotLink link = linkAt(e.getX(), e.getY());
        if (link != null) {
            boolean handled = display.annotEventListener != null && display.annotEventListener.onTapUp(link);
            if (!handled && link.getPageIdx() >= 0) {
                goToPage(link.getPageIdx());
            }
        }
        if (readerListener != null) {
            readerListener.onSingleTapUp(e);
        }
    }

    /** The link under view point (x, y), with the shown pages side by side and fitted to the view. */
    private AnnotLink linkAt(float x, float y) {
        if (pages.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int start = spreadStart(pageIdx);
        int end = Math.min(start + spreadSize(start), pages.size());
        float totalWidth = 0;
        float totalHeight = 0;
        for (int i = start; i < end; i++) {
            totalWidth += pages.get(i).width();
            totalHeight = Math.max(totalHeight, pages.get(i).height());
        }
        float scale = Math.min(getWidth() / totalWidth, getHeight() / totalHeight);
        float left = (getWidth() - totalWidth * scale) / 2;
        for (int i = start; i < end; i++) {
            Page page = pages.get(i);
            float px = (x - left) / scale;
            float py = (y - (getHeight() - page.height() * scale) / 2) / scale;
            left += page.width() * scale;
            // The point on the unrotated page, from its top-left corner
            float tx = page.rotation == 90 ? py : page.rotation == 180 ? page.width() - px : page.rotation == 270 ? page.height() - py : px;
            float ty = page.rotation == 90 ? page.width() - px : page.rotation == 180 ? page.height() - py : page.rotation == 270 ? px : py;
            for (AnnotLink link : page.links) {
                if (link.contains(page.box.getLowerLeftX() + tx, page.box.getUpperRightY() - ty)) {
                    return link;
                }
            }
        }
        return null;
    }
}
