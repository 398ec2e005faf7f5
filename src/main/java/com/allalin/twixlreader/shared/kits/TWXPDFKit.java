/*
 * Each public method opens the file with PDFBox through load, which takes a plain path or a file:
 * URL. The document is closed by try-with-resources before the method returns. Read errors are
 * logged and turned into a fallback result (false, Mixed or null) instead of being thrown. Outline
 * entries are converted to the viewer library's OutlineItem with zero-based page indexes.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.net.Uri;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.epapyrus.plugpdf.core.OutlineItem;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads PDF files: whether a password opens them, the orientation of their pages and their outline.
 * Orientation and outline open the file without a password.
 */
public final class TWXPDFKit {

    /**
     * This is the result of getOrientations. Mixed also covers files that have no pages or could
     * not be read.
     */
    public enum TWXPDFOrientation {
        TWXPDFOrientationPortraitOnly, TWXPDFOrientationLandscapeOnly, TWXPDFOrientationMixed
    }

    private TWXPDFKit() {
    }

    public static boolean canBeUnlockedWithPassword(String path, String password) {
        // PDFBox signals a wrong password with an IOException subclass, so it is logged and gives
        // false like any unreadable file.
        try (PDDocument document = load(path, password)) {
            return true;
        } catch (IOException e) {
            TWXLogger.error("Failed to open PDF: " + path, e);
            return false;
        }
    }

    /** Mixed when the file cannot be read. */
    public static TWXPDFOrientation getOrientations(String path, Context context) {
        int portrait = 0;
        int landscape = 0;
        try (PDDocument document = load(path, "")) {
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getCropBox();
                // A rotation of 90 or 270 degrees swaps how the crop box is seen, so the shape
                // test is inverted.
                boolean turned = page.getRotation() % 180 != 0;
                // Example: a 595x842 box counts as portrait when unrotated. With rotation 90 the
                // test becomes true != true, which is false, so it counts as landscape. Square
                // boxes count as portrait.
                if ((box.getHeight() >= box.getWidth()) != turned) {
                    portrait++;
                } else {
                    landscape++;
                }
            }
        } catch (IOException e) {
            // Pages counted before the failure are kept, so the result reflects only those pages.
            TWXLogger.error("Failed to read PDF pages: " + path, e);
        }
        if (portrait > 0 && landscape == 0) {
            return TWXPDFOrientation.TWXPDFOrientationPortraitOnly;
        }
        return landscape > 0 && portrait == 0 ? TWXPDFOrientation.TWXPDFOrientationLandscapeOnly
                : TWXPDFOrientation.TWXPDFOrientationMixed;
    }

    /** Every outline entry that points to a page, depth first; null when the file cannot be read. */
    public static List<OutlineItem> getOutline(String path, Context context) {
        // A document without an outline gives an empty list, which callers can tell apart from the
        // null returned for an unreadable file.
        try (PDDocument document = load(path, "")) {
            List<OutlineItem> outline = new ArrayList<>();
            PDDocumentOutline root = document.getDocumentCatalog().getDocumentOutline();
            if (root != null) {
                addOutlineItems(root, document, outline);
            }
            return outline;
        } catch (IOException e) {
            TWXLogger.error("Failed to read PDF outline: " + path, e);
            return null;
        }
    }

    /**
     * Each entry is added before its children. Entries whose page cannot be resolved are skipped,
     * but their children are still visited.
     */
    private static void addOutlineItems(PDOutlineNode node, PDDocument document, List<OutlineItem> outline) throws IOException {
        for (PDOutlineItem item : node.children()) {
            PDPage page = item.findDestinationPage(document);
            if (page != null) {
                outline.add(new OutlineItem(item.getTitle(), document.getPages().indexOf(page)));
            }
            addOutlineItems(item, document, outline);
        }
    }

    // Packaged items hand in a file: URL instead of a path
    private static PDDocument load(String path, String password) throws IOException {
        String file = path.startsWith("file:") ? Uri.parse(path).getPath() : path;
        return PDDocument.load(new File(file), password == null ? "" : password);
    }
}
