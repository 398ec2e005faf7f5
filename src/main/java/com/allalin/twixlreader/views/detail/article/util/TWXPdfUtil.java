/*
 * Opens a PDF referenced from an article, either from the content item's local folder or after
 * downloading it. Local or non-web references are resolved against the unzipped content folder and
 * opened at once. A web URL maps to a download path inside that folder, and the file there is
 * opened if it exists and no download for the same URL is running. Otherwise the method reports a
 * busy download or starts a new download task, and shows a short toast either way.
 */
package com.allalin.twixlreader.views.detail.article.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.shared.categories.TWXList;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.detail.TWXDetailPage;
import com.allalin.twixlreader.views.detail.article.model.TWXTwixlElement;
import com.allalin.twixlreader.views.detail.article.tasks.TWXDownloadPdfTask;

import java.io.File;
import java.net.URI;

import org.apache.commons.io.FilenameUtils;

public class TWXPdfUtil {

    public static void handlePdf(TWXDetailPage detailPage, String url) {
        File unzipLocation = new File(detailPage.getContentItem().localFolder(detailPage.getContext()));

        URI uri = URI.create(url);

        boolean isValidWebUrl = TWXTwixlElement.isValidWebUrl(url);
        // Anything that is not a valid web URL, or that uses the file or webresource scheme, is
        // treated as content packaged with the item.
        if (!isValidWebUrl || uri.getScheme().equalsIgnoreCase("file") || uri.getScheme().equalsIgnoreCase("webresource")) {
            String finalUrl = TWXFile.getWebviewUrl(url, unzipLocation);
            Context context = detailPage.getContext();
            Uri finalUri = Uri.parse(finalUrl);
            String path = finalUri.getPath();
            String password = "";
            // The last path segment serves as the viewer title, and the password is always empty
            // here.
            String title = TWXList.getLast(finalUri.getPathSegments());
            TWXProject project = detailPage.getContentItem().getProject();
            TWXNavigator.navigateToPDFController(path, password, title, project, context);
        } else {
            // The download location depends only on the file name in the URL, so two URLs ending
            // in the same name share one file.
            String pdfFileName = FilenameUtils.getName(url);
            File pdfFile = TWXFileLocator.getDownloadPathForPDF(pdfFileName, unzipLocation);

            // This is checked per URL, so a file that already exists while its download is still
            // running is not opened yet.
            boolean downloadTaskInProgress = TWXDownloadPdfTask.tasksRunning(url);

            // PDF file already exists??
            if (pdfFile.exists() && !downloadTaskInProgress) {
                Context context = detailPage.getContext();
                String path = pdfFile.getAbsolutePath();
                String password = "";
                String title = pdfFile.getName();
                TWXProject project = detailPage.getContentItem().getProject();
                TWXNavigator.navigateToPDFController(path, password, title, project, context);
            } else {
                // start download
                Context context = detailPage.getContext();

                if (downloadTaskInProgress) {
                    // download already running
                    TWXAlerter.showError(R.string.pdf_download_busy, context);
                    Toast.makeText(context, TWXTranslationKit.translate(context, R.string.pdf_download_busy), Toast.LENGTH_SHORT).show();
                } else {
                    // Because a running task for this URL takes the busy branch above, a second
                    // tap on the same link does not start another download.
                    TWXDownloadPdfTask downloadPdfTask = new TWXDownloadPdfTask(detailPage, url);
                    downloadPdfTask.executeToPool();
                    Toast.makeText(context, TWXTranslationKit.translate(context, R.string.pdf_download_started), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
