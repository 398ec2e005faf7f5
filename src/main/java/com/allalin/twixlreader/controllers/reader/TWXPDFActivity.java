/*
 * Displays a downloaded PDF in a ReaderView and ties it to the reader's bars and outline menu.
 * onCreate reads the file path, password, title and project id from the intent. It builds the
 * outline side menu and picks the page display mode through configureDrawer, then opens the file
 * at the page last saved for that path. As the reader reports events, page changes are saved back
 * under the same path, single taps toggle the bars, and link annotations either move between
 * collections or open a URL. A failed load deletes the file and closes the screen.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.epapyrus.plugpdf.core.OutlineItem;
import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.ReaderListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXPDFKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.pdf.TWXPDFMenuAdapter;
import com.allalin.twixlreader.views.pdf.TWXPDFMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes callbacks for outline menu selections, reader events and annotation taps; each listener is
 * registered on an object created in onCreate or configureDrawer.
 */
public final class TWXPDFActivity extends TWXBaseActivity implements TWXPDFMenuAdapter.MenuItemSelectedListener,
        ReaderListener, AnnotEventListener {

    private ReaderView mReader;
    private RelativeLayout relativeLayout;
    private String path;
    private String projectId;
    private RecyclerView menuListview;
    private TWXPDFMenuAdapter pdfMenuAdapter;
    private List<OutlineItem> outlineList;
    /**
     * Chosen in configureDrawer from the PDF's orientations, and set again whenever the reader
     * reports a display mode change.
     */
    private BasePlugPDFDisplay.PageDisplayMode displayMode;
    private Context context;
    /**
     * Stays null when the intent has no project id or the lookup finds nothing; onTapUp passes it
     * on to navigation.
     */
    private TWXProject project = null;
    /**
     * Item id of the table-of-contents action; onOptionsItemSelected treats only this id as
     * handled.
     */
    private int kTocMenuId = 0;
    /**
     * Set by onTapUp when a link annotation is tapped, so that the next onSingleTapUp leaves the
     * bars alone; onSingleTapUp clears it after every tap.
     */
    private boolean isHandlingTouchEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Action bar overlays the content
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        // Window features must be requested before the content view is set, so this call has to
        // stay after the overlay request.
        setContentView(R.layout.activity_pdf);

        // Load params from intent
        Intent myIntent = getIntent();
        path = myIntent.getStringExtra("path");
        String password = myIntent.getStringExtra("password");
        String title = myIntent.getStringExtra("title");
        projectId = myIntent.getStringExtra("projectId");
        TWXLogger.info("Loading PDF file: " + path);

        // Load the project if set
        if (!TextUtils.isEmpty(projectId)) {
            project = TWXContentRepository.projectById(projectId, context);
        }

        // Configure side menu
        configureDrawer(path);
        setBarTitle(title);
        // configureDrawer has to run before this: it creates menuListview and pdfMenuAdapter,
        // which configureWithProject colors, and it sets displayMode, which is read a few lines
        // below.
        configureWithProjectId(projectId);

        // Set-up ReaderView
        relativeLayout = findViewById(R.id.rlViewer);

        // Initialize and add ReaderView
        mReader = new ReaderView(this);
        mReader.setFitType(BasePlugPDFDisplay.FitType.MINIMUM);
        // displayMode was set by configureDrawer; for a portrait-only PDF it is the two-page mode.
        mReader.setPageDisplayMode(displayMode);
        mReader.openFile(path, password);
        mReader.getPlugPDFDisplay().setAnnotEventListener(this);

        // Add ReaderView into layout
        relativeLayout.addView(mReader);

        // Jump to page number, if present
        int storedPageNumber = TWXPreferences.pageNumberForDocument(path, context);
        // Restores the page index that onGoToPage last stored under the same path.
        mReader.goToPage(storedPageNumber);
        mReader.setReaderListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the menu adapter and the reader that onCreate created.
        pdfMenuAdapter.release();
        mReader.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Default tint
        int appTintColor = TWXReaderSettings.navBarTintColor(this);

        // Project specific tint
        TWXProject project = TWXContentRepository.projectById(projectId, context);
        if (project != null) {
            appTintColor = TWXColorKit.parseColor(project.getNavBarTintColor());
        }

        // Add Table-of-contents menu
        if (this.outlineList != null && this.outlineList.size() > 1) {
            // Add TOC menu item
            MenuItem tocMenuItem = menu.add(Menu.NONE, this.kTocMenuId, 2, "Table-of-Contents");
            // Added only when the outline has two or more entries, the same test
            // configureMenuItems uses, so the button appears exactly when the menu has items.
            tocMenuItem.setIcon(R.mipmap.ic_toc);
            TWXDrawableKit.setTintColor(tocMenuItem.getIcon(), appTintColor);
            tocMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // Returning true shows the menu even when no item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The TOC button toggles the outline list; any other item returns false without reaching
        // the superclass.
        if (item.getItemId() == this.kTocMenuId) {
            if (menuListview.getVisibility() == View.VISIBLE) {
                menuListview.setVisibility(View.INVISIBLE);
            } else {
                menuListview.setVisibility(View.VISIBLE);
            }
            handled = true;
        }

        return handled;
    }

    protected void configureDrawer(String contentUrl) {

        // The orientation decides the display mode below: portrait-only documents are shown as
        // two-page spreads, and the global cover property keeps the first page on its own.
        // Anything else is shown one page at a time.
        TWXPDFKit.TWXPDFOrientation pdfOrientations = TWXPDFKit.getOrientations(contentUrl, this);
        // outlineList is read again by onCreateOptionsMenu, configureMenuItems and
        // menuItemSelected.
        outlineList = TWXPDFKit.getOutline(contentUrl, this);

        // Set drawer left/right
        menuListview = findViewById(R.id.pdfMenu);

        // Create margin to exclude the action bar
        ViewGroup.MarginLayoutParams menuListParams = (ViewGroup.MarginLayoutParams) menuListview
                .getLayoutParams();
        // The top margin equals the scaled action bar height, so the list starts below the
        // overlaid bar and not under it.
        menuListParams.setMargins(0, TWXPixelKit.scaledPixel(TWXDeviceKit.getActionBarHeight(context), context), 0, 0);
        menuListview.setLayoutParams(menuListParams);

        // use a linear layout manager
        menuListview.setLayoutManager(new LinearLayoutManager(this));
        menuListview.setItemAnimator(new DefaultItemAnimator());

        // specify an adapter
        pdfMenuAdapter = new TWXPDFMenuAdapter(this);
        // The adapter starts empty and is filled by configureMenuItems at the end of this method.
        menuListview.setAdapter(pdfMenuAdapter);

        // Customize the menu
        if (pdfOrientations == TWXPDFKit.TWXPDFOrientation.TWXPDFOrientationPortraitOnly) {
            // Set global PlugPDF property to True for displaying cover page
            PropertyManager.setUseBilateralCoverDisplay(true);
            // Set Display Mode to Bilateral Horizontal with useBilateralCoverDisplay Global Property
            displayMode = BasePlugPDFDisplay.PageDisplayMode.BILATERAL_HORIZONTAL;
        } else {
            // Single page horizontal
            displayMode = BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL;
        }

        // Menu items
        configureMenuItems(contentUrl);
    }

    @Override
    protected void configureWithProject(TWXProject project) {
        super.configureWithProject(project);

        // Without a project the menu keeps its default colors
        if (project == null) {
            return;
        }

        // Config colors
        int backgroundColor = TWXColorKit.parseColor(project.getNavBarBackgroundColor());
        int foregroundColor = TWXColorKit.parseColor(project.getNavBarForegroundColor());

        // Assign colors
        menuListview.setBackgroundColor(backgroundColor);
        // The list itself takes the background color; the adapter is given the foreground color.
        pdfMenuAdapter.setForegroundColor(foregroundColor);
    }

    private void configureMenuItems(String contentUrl) {
        // An outline that is null or has a single entry yields an empty list, so the menu has no
        // items.
        List<TWXPDFMenuItem> menuItems = new ArrayList<>();
        if (outlineList != null && outlineList.size() > 1) {
            for (int i = 0; i < outlineList.size(); i++) {
                OutlineItem outlineItem = outlineList.get(i);
                // One menu item per outline entry, in the same order, so an adapter position
                // equals an index into outlineList.
                TWXPDFMenuItem pdfMenuItem = new TWXPDFMenuItem(outlineItem.getTitle(), contentUrl,
                        outlineItem.getPageIdx());
                menuItems.add(pdfMenuItem);
            }
        }
        // Registers this activity as the listener that receives menuItemSelected.
        pdfMenuAdapter.setMenuItem(menuItems, this, contentUrl);
    }

    @Override
    public void menuItemSelected(String menuItem, int position) {
        // Depends on position matching the outlineList order built by configureMenuItems; the list
        // is hidden after the jump.
        mReader.goToPage(outlineList.get(position).getPageIdx());
        menuListview.setVisibility(View.INVISIBLE);
    }

    // ReaderListener

    @Override
    public void onLoadFinish(DocumentState.OPEN state) {
        // Both SUCCESS and ALL_TASK_COMPLETED count as a loaded document; every other state is
        // treated as a failure.
        if (state == DocumentState.OPEN.SUCCESS || state == DocumentState.OPEN.ALL_TASK_COMPLETED) {
            // Successfully loaded
        } else {
            TWXLogger.error("Failed to open PDF:", path);
            TWXAlerter.showError(R.string.error_failed_to_open_pdf, context);
            // The file at path is deleted before the screen closes.
            TWXFileKit.deleteItem(path);
            finish();
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        // A tap that did not hit a link hides the bars and the outline list when the bar is
        // showing, and shows the bars otherwise.
        if (isHandlingTouchEvent == false && getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                hideNavigationTools();
                menuListview.setVisibility(View.INVISIBLE);
            } else {
                showNavigationTools();
            }
        }
        // Cleared on every tap, so only the tap that hit a link is skipped.
        isHandlingTouchEvent = false;
    }

    @Override
    public void onSearchFinish(boolean success) {

    }

    @Override
    public void onScroll(int distanceX, int distanceY) {

    }

    @Override
    public void onGoToPage(int pageIdx, int totalPages) {
        // Saves the reader's current index rather than the pageIdx argument, keyed by the document
        // path that onCreate reads back.
        int currentPageIdx = mReader.getPageIdx();
        TWXPreferences.setPageNumberForDocument(currentPageIdx, path, context);
    }

    @Override
    public void onDoubleTapUp(MotionEvent e) {

    }

    @Override
    public void onChangeZoom(double zoomLevel) {

    }

    @Override
    public void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int pageIndex) {
        // Keep the configured display mode
        mReader.setPageDisplayMode(displayMode);
        mReader.goToPage(pageIndex);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    // AnnotEventListener
    @Override
    public boolean onTapUp(BaseAnnot annot) {
        // Handles link annotations of the form "URI:<url>"; tp-collection links
        // navigate to parent, root or a named collection, other links are opened as URL

        // Default return
        boolean handled = false;

        // Handle AnnotLink menu
        if (annot instanceof AnnotLink) {
            // Set for every link annotation, including those whose destination does not start with
            // "URI:".
            isHandlingTouchEvent = true;
            AnnotLink lnk = (AnnotLink) annot;

            String dest = lnk.getDestination();
            if (dest.startsWith("URI:")) {
                handled = true;
                String url = dest.substring(4);
                Uri uri = Uri.parse(url);
                if ("tp-collection".equalsIgnoreCase(uri.getScheme())) {
                    if (uri.getHost().equalsIgnoreCase("parent")) {
                        // Return to parent
                        finish();
                    } else if (uri.getHost().equalsIgnoreCase("root")) {
                        // Return to root
                        TWXNavigator.navigateToRootCollection(project, this);
                        finish();
                    } else {
                        // Go to sub-folder
                        String collectionName = uri.getHost().toLowerCase();
                        String contentItemName = uri.getPath().toLowerCase().replaceAll("/", "");

                        // Try to look it up, in the project of the intent (none if it gave no id)
                        TWXCollection collection = TWXContentRepository.collectionByNameOrId(collectionName, projectId,
                                context);
                        TWXContentItem initialItem = TWXContentRepository.contentItemByNameOrId(contentItemName,
                                projectId, context);
                        // In browse mode, a collection not opened as "detail" drops the initial
                        // item, so the collection opens without a preselected item.
                        if (collection != null && !collection.getOpenCollectionAs().equalsIgnoreCase("detail") &&
                                "browse".equalsIgnoreCase(uri.getQueryParameter("mode"))) {
                            initialItem = null;
                        }

                        // Has a match
                        if (collection != null) {
                            // When no collection matches, the tap still counts as handled but
                            // nothing happens.
                            TWXNavigator.navigateToViewControllerForCollection(collection, initialItem, context);
                        }
                    }
                } else {
                    // Show as link
                    TWXNavigator.navigateToURLString(url, project, context);
                }
            }
        }

        // True for any "URI:" destination; false for other annotations and destinations, which the
        // reader then handles itself.
        return handled;
    }

    @Override
    public boolean onLongPressDown(BaseAnnot baseAnnot) {
        // Long presses on annotations are never consumed.
        return false;
    }
}
