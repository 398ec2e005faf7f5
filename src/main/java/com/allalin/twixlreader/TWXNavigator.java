/*
 * Static entry points that turn app objects into screen changes. Each builds an Intent for one
 * activity, attaches ids such as collectionId, contentItemId or projectId as extras, and starts it
 * from the given context. navigateToContentItem is the main dispatcher: by content type it picks
 * the PDF viewer, the PDF download screen, a linked collection, the in-app browser or the
 * collection detail view. The URL, e-mail, dial and share helpers hand off to the in-app browser
 * or to system activities. The only shared state is the set of pending share image targets.
 */
package com.allalin.twixlreader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXPDFActivity;
import com.allalin.twixlreader.controllers.reader.TWXPDFDownloadProgressActivity;
import com.allalin.twixlreader.controllers.reader.TWXProjectActivity;
import com.allalin.twixlreader.controllers.reader.TWXWebBrowserViewController;
import com.allalin.twixlreader.controllers.reviewer.TWXAllProjectsActivity;
import com.allalin.twixlreader.controllers.reviewer.TWXLoginActivity;
import com.allalin.twixlreader.controllers.reviewer.TWXProjectsActivity;
import com.allalin.twixlreader.controllers.settings.TWXReportAProblemActivity;
import com.allalin.twixlreader.controllers.settings.TWXSettingsActivity;
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.categories.TWXMailTo;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXImageKit;
import com.allalin.twixlreader.shared.kits.TWXPDFKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.entitlements.TWXEntitlementsDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class TWXNavigator
{
    /**
     * Holds the share targets whose loads are still pending. Anonymous targets compare by
     * identity, so two shares of the same item keep separate entries.
     */
    private static final Set<Target> shareTargets = new HashSet<>();

    private TWXNavigator()
    {
        // Utility class
    }

    public static void navigateToLogin( Context context )
    {
        Intent intent = new Intent( context, TWXLoginActivity.class );
        // CLEAR_TASK together with NEW_TASK empties the whole task before login starts, so back
        // from login reaches no earlier screen.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        context.startActivity( intent );
    }

    public static void navigateToViewControllerForCollection( TWXCollection collection, TWXContentItem initialItem, Context context )
    {
        Intent intent;
        // The browse view opens only when the collection is not set to open as "detail" and no
        // start item is given. For example, a "browse" collection with item null browses, while
        // the same collection with an item opens the detail view. equals is called on
        // getOpenCollectionAs, so that value must not be null.
        if( !collection.getOpenCollectionAs().equals( "detail" ) && initialItem == null )
        {
            // Browse view
            intent = new Intent( context, TWXBrowseCollectionActivity.class );
        }
        else
        {
            // Detail view
            intent = new Intent( context, TWXDetailCollectionActivity.class );
        }

        intent.putExtra( "collectionId", collection.getId() );

        if( initialItem != null )
        {
            intent.putExtra( "contentItemId", initialItem.getId() );
        }

        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
    }

    public static void navigateToProjects( Context context )
    {
        Intent intent = new Intent( context, TWXProjectsActivity.class );
        // Only CLEAR_TOP is set, with no NEW_TASK: an existing TWXProjectsActivity in the task is
        // brought forward and the activities above it are removed.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        context.startActivity( intent );
    }

    public static void navigateToAllProjects( Context context )
    {
        Intent intent = new Intent( context, TWXAllProjectsActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
    }

    public static void navigateToRootCollection( TWXProject project, AppCompatActivity activity )
    {
        // Plain apps return to the single project screen and never read project. Other app types
        // pass its id as startProjectId; project may be null.
        if( TWXReaderSettings.appType( activity ) == TWXReaderSettings.TWXAppType.TWXAppTypePlain )
        {
            Intent intent = new Intent( activity, TWXProjectActivity.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            activity.startActivity( intent );
        }
        else
        {
            Intent intent = new Intent( activity, TWXProjectsActivity.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // Without a project the list opens without starting one.
            if( project != null )
            {
                intent.putExtra( "startProjectId", project.getId() );
            }
            activity.startActivity( intent );
        }

        // The calling activity finishes after the start, whichever branch ran.
        activity.finish();
    }

    public static void navigateToURLString( String urlString, TWXProject project, Context context )
    {
        try
        {
            Uri uri = Uri.parse( urlString );

            // Links without a scheme are treated as http
            if( TextUtils.isEmpty( uri.getScheme() ) )
                uri = Uri.parse( "http://" + urlString );

            navigateToURL( uri, project, context );
        }
        catch( Exception e )
        {
            TWXLogger.error( "Cannot navigate to URL: " + urlString, e );
        }
    }

    public static void navigateToURL( Uri uri, TWXProject project, Context context )
    {
        // Only the schemes http, https and file, compared without regard to case, open in the
        // in-app browser. A missing scheme or any other scheme, such as mailto or tel, is only
        // logged.
        if( TextUtils.isEmpty( uri.getScheme() ) )
        {
            TWXLogger.error( "Cannot navigate to URL: " + uri.toString() + " (URL scheme is missing)" );
        }
        else if( uri.getScheme().equalsIgnoreCase( "http" ) || uri.getScheme().equalsIgnoreCase( "https" ) || uri.getScheme().equalsIgnoreCase( "file" ) )
        {
            Intent intent = new Intent( context, TWXWebBrowserViewController.class );
            intent.putExtra( "url", uri.toString() );

            if( project != null )
            {
                intent.putExtra( "projectId", project.getId() );
            }

            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity( intent );
        }
        else
        {
            TWXLogger.error( "Cannot navigate to URL: " + uri.toString() );
        }
    }

    public static void navigateToEmailSheet( Uri uri, Context context )
    {
        // Non-mailto URIs are logged and dropped before TWXMailTo parses them.
        if( !MailTo.isMailTo( uri.toString() ) )
        {
            TWXLogger.error( "Invalid mailto link: " + uri.toString() );
            return;
        }

        final TWXMailTo parsedUri = TWXMailTo.parse( uri.toString() );

        Intent i = new Intent( Intent.ACTION_SEND );
        // The message/rfc822 type targets apps that handle e-mail messages. EXTRA_EMAIL gets a
        // one-element array holding the To address.
        i.setType( "message/rfc822" );
        i.putExtra( Intent.EXTRA_EMAIL, new String[]{ parsedUri.getTo() } );
        i.putExtra( Intent.EXTRA_CC, parsedUri.getCc() );
        i.putExtra( Intent.EXTRA_SUBJECT, parsedUri.getSubject() );
        i.putExtra( Intent.EXTRA_TEXT, parsedUri.getBody() );

        // If no app can take the chooser, the user sees a translated error alert instead of an
        // uncaught exception.
        try
        {
            context.startActivity( Intent.createChooser( i, TWXTranslationKit.translate( context, R.string.email_sheet_title ) ) );
        }
        catch( ActivityNotFoundException ex )
        {
            TWXAlerter.showError( R.string.error_no_email_clients_registered, context );
        }
    }

    public static void navigateToContentItem( TWXContentItem contentItem, TWXCollection collection, Context context )
    {
        // equals is called on contentType, so a null type throws. "pdf", "collection-link" and
        // "weblink" each get their own path, and every other type opens the detail view. The
        // weblink path reads the project from collection, so collection must not be null there.
        final String contentType = contentItem.getContentType();

        if( contentType.equals( "pdf" ) )
        {
            // A PDF opens directly only when it is both downloaded and purchased. If either is
            // false, the download screen opens and receives just the item id.
            if( contentItem.isDownloaded( context ) && contentItem.isPurchased( context ) )
            {
                // Go straight to PDF viewer
                navigateToPDFControllerForContentItem( contentItem, context );
            }
            else
            {
                // Navigate to download controller to download PDF if not downloaded or restricted
                navigateToPDFDownloadProgressControllerForContentItem( contentItem, context );
            }
        }
        else if( contentType.equals( "collection-link" ) )
        {
            // Open the linked collection
            navigateToViewControllerForCollection( contentItem.getTargetCollection(), null, context );
        }
        else if( contentType.equals( "weblink" ) )
        {
            // External weblink with provided URL
            navigateToURLString( contentItem.getContentData(), collection.getProject(), context );
        }
        else
        {
            // Detail version of content item in collection
            navigateToDetailViewControllerForCollection( collection, contentItem, context );
        }
    }

    /**
     * The view is tracked before the file is checked, so it is recorded even if the PDF then fails
     * to unlock.
     */
    public static void navigateToPDFControllerForContentItem( TWXContentItem contentItem, Context context )
    {
        // Tracking
        TWXAnalytics.sharedAnalytics( context ).trackContentItemIdView( contentItem.getId() );

        // Prepare PDF access variables
        String path = contentItem.localPath( context );

        // Adjust for packaged content items
        if( contentItem.isPackaged() )
            path = contentItem.localURL( context );

        // The project's content id serves as the PDF password, so the item must have a project.
        String password = contentItem.getProject().getContentId();
        String title = contentItem.getTocTitleText();
        TWXProject project = contentItem.getProject();

        navigateToPDFController( path, password, title, project, context );
    }

    public static void navigateToPDFController( String path, String password, String title, TWXProject project, Context context )
    {
        // The file is tested with the password first. A file that cannot be unlocked is deleted,
        // an error alert is shown, and no activity starts.
        if( !TWXPDFKit.canBeUnlockedWithPassword( path, password ) )
        {
            // Delete the unreadable file
            TWXFileKit.deleteItem( path );

            // Alert user:
            TWXAlerter.showError( R.string.error_failed_to_open_pdf, context );
        }
        else
        {
            Intent intent = new Intent( context, TWXPDFActivity.class );

            // The path and password are passed as plain string extras; projectId is added only
            // when a project is given.
            intent.putExtra( "path", path );
            intent.putExtra( "password", password );
            intent.putExtra( "title", title );

            if( project != null )
            {
                intent.putExtra( "projectId", project.getId() );
            }

            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity( intent );
        }
    }

    private static void navigateToPDFDownloadProgressControllerForContentItem( TWXContentItem contentItem, Context context )
    {
        Intent intent = new Intent( context, TWXPDFDownloadProgressActivity.class );

        // Only the id is passed, so the download screen has to look up the content item itself.
        intent.putExtra( "contentItemId", contentItem.getId() );

        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
    }

    private static void navigateToDetailViewControllerForCollection( TWXCollection collection, TWXContentItem contentItem, Context context )
    {
        Intent intent = new Intent( context, TWXDetailCollectionActivity.class );

        intent.putExtra( "collectionId", collection.getId() );
        intent.putExtra( "contentItemId", contentItem.getId() );

        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
    }

    /**
     * Always returns true after starting the activity. The project is optional and only adds the
     * projectId extra.
     */
    public static boolean navigateToSettingsForProject( TWXProject project, Context context )
    {
        TWXLogger.info( "Navigating to settings for: " + project );

        Intent intent = new Intent( context, TWXSettingsActivity.class );
        if( project != null )
            intent.putExtra( "projectId", project.getId() );

        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
        return true;
    }

    /**
     * Works the same as the settings call: a null project starts the screen without projectId, and
     * the result is always true.
     */
    public static boolean navigateToReportAProblemForProject( TWXProject project, Context context )
    {
        TWXLogger.info( "Navigting to report a problem for: " + project );

        Intent intent = new Intent( context, TWXReportAProblemActivity.class );
        if( project != null )
            intent.putExtra( "projectId", project.getId() );

        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
        return true;
    }

    public static void navigateToCall( Context context, String url )
    {
        // Every "callto" in the string becomes "tel", so "callto:12345" turns into "tel:12345".
        // ACTION_DIAL only fills in the dialer and does not place the call.
        Uri uri = Uri.parse( url.replaceAll( "callto", "tel" ) );
        context.startActivity( new Intent( Intent.ACTION_DIAL, uri ) );
    }

    /**
     * The share chooser starts with the bitmap on load, or without one on failure. onPrepareLoad
     * runs before the load finishes, so it starts one only when there is no cover to load.
     */
    public static void navigateToShare( final TWXContentItem contentItem, final Context context )
    {
        // Load bitmap for sharing if an image is included
        final Target target = new Target()
        {
            @Override
            public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from )
            {
                // Each callback removes its target from the set before sharing, which ends the
                // strong reference.
                shareTargets.remove( this );
                navigateToShare( contentItem, bitmap, context );
            }

            @Override
            public void onBitmapFailed( Drawable errorDrawable )
            {
                shareTargets.remove( this );
                navigateToShare( contentItem, null, context );
            }

            @Override
            public void onPrepareLoad( Drawable placeHolderDrawable )
            {
                // Without a cover URL Picasso loads nothing and calls nothing else
                if( contentItem.getCoverImageUrl() == null )
                {
                    shareTargets.remove( this );
                    navigateToShare( contentItem, null, context );
                }
            }
        };
        // Picasso keeps its targets weakly, so each is held here until its callback runs
        shareTargets.add( target );
        Picasso.with( context ).load( contentItem.getCoverImageUrl() ).into( target );
    }

    private static void navigateToShare( final TWXContentItem contentItem, Bitmap image, final Context context )
    {
        final Intent intent = new Intent();
        intent.setAction( Intent.ACTION_SEND );
        // The wildcard type keeps the chooser open to any receiving app, with or without an image
        // stream.
        intent.setType( "*/*" );

        String title = contentItem.getTitleText();

        intent.putExtra( Intent.EXTRA_SUBJECT, title );

        // The sharing text and the article URL are joined by a blank line, then trimmed, and
        // attached only if something remains. Empty parts give "\n\n", which trims to "" and adds
        // no EXTRA_TEXT, while a null part becomes the text "null" through concatenation.
        String text = contentItem.getSharingText() + "\n\n" + contentItem.getArticleUrl();

        if( !TextUtils.isEmpty( text.trim() ) )
            intent.putExtra( Intent.EXTRA_TEXT, text.trim() );

        // Any failure in the image steps is logged and the share still starts, possibly without
        // EXTRA_STREAM.
        try
        {
            if( image != null )
            {
                // Create cache directory if creation has not been completed yet
                String shareCachePath = TWXContentRepository.cachePath( context );
                TWXFileKit.createDirectory( shareCachePath );

                // The file is named after the content item id, so sharing the same item again
                // overwrites the same cache file.
                File imageFile = new File( shareCachePath + File.separator + contentItem.getId() + ".jpg" );

                // Content URI for the share intent (file URIs may not leave the app)
                Uri imageUri = FileProvider.getUriForFile( context, context.getPackageName() + ".fileprovider", imageFile );
                // The read grant lets the receiving app open the content URI.
                intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

                // Write thumbnail to cache
                TWXImageKit.writeBitmapToFile( image, imageFile );

                // Store image in intent
                intent.putExtra( Intent.EXTRA_STREAM, imageUri );
            }
        }

        catch( Exception e )
        {
            TWXLogger.error( e );
        }

        // The chooser's title is the item title, which may be null.
        context.startActivity( Intent.createChooser( intent, title ) );
    }

    public static void navigateToEntitlementsForProject( final TWXProject project, boolean isRequired, TWXCallback onDismiss, Context context )
    {
        // Projects without entitlement support get no dialog, and onDismiss is never called.
        if( project.supportsEntitlements() )
        {
            TWXEntitlementsDialog.show( project, isRequired, onDismiss, context );
        }
    }
}
