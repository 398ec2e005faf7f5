/*
 * Provides the shared frame for a content item's page. onCreateView inflates the page layout and
 * centres two hidden overlay panels in it: a loading panel with cover thumbnail, title,
 * description and progress bar, and an error panel with cover thumbnail, message and report
 * button. Both subclasses here assign contentItem right after calling this onCreateView. They then
 * drive the panels through prepareForReuse, makeEmptyForContent, didUpdateProgress and
 * failedProcessingContentItem, and override the empty hooks startLoading,
 * stopProcessingContentItem and consumeNotification. All five delegate methods forward to
 * pageDelegate when one is set, so a subclass can call them on itself.
 */
package com.allalin.twixlreader.views.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXButton;
import com.allalin.twixlreader.views.base.TWXLabel;
import com.allalin.twixlreader.views.base.TWXProgressView;

/**
 * Base detail page fragment responsible for showing the content of an item.
 */
public class TWXDetailPage extends Fragment implements TWXDetailPageDelegate {

    /**
     * Receives the navigation callbacks this page forwards. It may stay null, and then those
     * callbacks are dropped.
     */
    private TWXDetailPageDelegate pageDelegate;

    protected RelativeLayout loadingRelativeLayout;
    protected RelativeLayout errorRelativeLayout;

    protected ImageView articleThumbnailView;
    protected ImageView articleErrorThumbnailView;

    protected TWXLabel descriptionLabel;
    protected TWXProgressView downloadProgressBar;
    protected TWXBoldLabel titleLabel;
    private TWXLabel errorLabel;

    private TWXButton errorButton;

    /**
     * Subclasses set this from the fragment arguments. When it is true, their onStart clears it
     * and starts processing once.
     */
    protected boolean processOnInstantiateItem;
    private Context context;
    /**
     * Subclasses assign this in their onCreateView. configureColors, the report button, the
     * failure path and progress handling all dereference it, so it must be set before any of them
     * runs.
     */
    public TWXContentItem contentItem;

    /**
     * With the instance retained, the fragment object and its fields survive configuration
     * changes. onCreateView still runs again and rebuilds every view field with the new context.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain instance for rotations.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read XML layout.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.layout_detail_page, container, false);
        // Save context for further use.
        this.context = inflater.getContext();

        // Positioning Loading and Error RelativeLayout.
        loadingRelativeLayout = new RelativeLayout(this.context);
        // Each panel is a RelativeLayout that wraps one vertical LinearLayout, so the whole column
        // can be centred as one block.
        errorRelativeLayout = new RelativeLayout(this.context);

        // Positioning Loading LinearLayout.
        LinearLayout loadingLinearLayout = new LinearLayout(this.context);
        loadingLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // Positioning Error LinearLayout.
        LinearLayout errorLinearLayout = new LinearLayout(this.context);
        // The error column gets a fixed 300 by 300 size, scaled through TWXPixelKit.scaledPixel.
        // The loading column keeps its default size.
        errorLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(TWXPixelKit.scaledPixel(300, context), TWXPixelKit.scaledPixel(300, context)));
        errorLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // ImageView
        articleThumbnailView = new ImageView(context);
        // The same params object is reused for the error thumbnail, so both thumbnails share one
        // square size and horizontal centring.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                TWXPixelKit.scaledPixel(TWXAppConstants.kArticleThumbnailSize, context),
                TWXPixelKit.scaledPixel(TWXAppConstants.kArticleThumbnailSize, context));
        imageLp.gravity = Gravity.CENTER_HORIZONTAL;
        articleThumbnailView.setLayoutParams(imageLp);
        articleThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // TWXBoldLabel
        titleLabel = new TWXBoldLabel(context, "");
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        TWXPixelKit.setScaledPadding(titleLabel, 0, 10, 0, 0, context);

        // TWXLabel
        descriptionLabel = new TWXLabel(context, "");
        descriptionLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		// Positioning Progressbar
        downloadProgressBar = new TWXProgressView(context, null, android.R.attr.progressBarStyleHorizontal);
        downloadProgressBar.setLayoutParams(TWXPixelKit.layoutWithScaledSize(280, 4, context));
        // INVISIBLE rather than GONE keeps the bar's space reserved, so the loading panel does not
        // change height when progress starts.
        downloadProgressBar.setVisibility(View.INVISIBLE);

		//
		//ERROR VIEW
		//

        // ImageView
        articleErrorThumbnailView = new ImageView(context);
        articleErrorThumbnailView.setLayoutParams(imageLp);
        // The error thumbnail crops to fill the square, while the loading thumbnail fits inside
        // it.
        articleErrorThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // TWXLabel
        errorLabel = new TWXLabel(context, "");
        errorLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        // Button
        errorButton = new TWXButton(context, R.string.detail_page_report_a_problem_button_title);
        errorButton.setGravity(Gravity.CENTER_HORIZONTAL);

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contentItem and context are read when the button is clicked, not when the
                // listener is made, so the value the subclass assigns later is the one used.
                TWXNavigator.navigateToReportAProblemForProject(contentItem.getProject(), context);
            }
        });

        loadingLinearLayout.addView(articleThumbnailView);
        loadingLinearLayout.addView(titleLabel);
        loadingLinearLayout.addView(descriptionLabel);
        loadingLinearLayout.addView(downloadProgressBar);

        errorLinearLayout.addView(articleErrorThumbnailView);
        errorLinearLayout.addView(errorLabel);
        errorLinearLayout.addView(errorButton);

        // Both panels start hidden, and the subclass decides which one to show.
        loadingRelativeLayout.setVisibility(View.INVISIBLE);
        errorRelativeLayout.setVisibility(View.INVISIBLE);

        loadingRelativeLayout.addView(loadingLinearLayout);
        errorRelativeLayout.addView(errorLinearLayout);

        // One params object with CENTER_IN_PARENT serves both panels, so they sit on top of each
        // other at the page centre and only visibility tells them apart.
        RelativeLayout.LayoutParams relativeLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        view.addView(loadingRelativeLayout, relativeLp);
        view.addView(errorRelativeLayout, relativeLp);

        return view;
    }

    /**
     * Resolves a string resource through TWXTranslationKit using the fragment's current context.
     */
    protected String translate(@StringRes int messageId) {
        return TWXTranslationKit.translate(getContext(), messageId);
    }

    /**
     * Picks gray text when TWXColorKit.colorIsLight reports the parsed collection background as
     * light, and white otherwise, then applies it to all three labels. The report button takes the
     * project's tint color only when a project exists. Any exception in the chain is logged and
     * skips the remaining steps; for example, a failure parsing the background leaves every label
     * at its default color.
     */
    protected void configureColors() {
        try {
            int backgroundColor = TWXColorKit.parseColor(contentItem.getCollection().getCollectionStyle().getBackgroundColor());
            int textColor;
            if (TWXColorKit.colorIsLight(backgroundColor)) {
                textColor = Color.GRAY;
            } else {
                textColor = Color.WHITE;
            }

            titleLabel.setTextColor(textColor);
            descriptionLabel.setTextColor(textColor);
            errorLabel.setTextColor(textColor);

            TWXProject project = contentItem.getProject();
            if (project != null){
                errorButton.setTextColor(TWXColorKit.parseColor(project.getAppTintColor()));
            }
        }
        catch (Exception exception) {
            TWXLogger.error(exception);
        }
    }

    /**
     * Returns the overlays to the loading state: title and error text are cleared, the description
     * is shown, the progress bar is hidden, the loading panel is shown and the error panel is
     * hidden. The description text itself is kept.
     */
    protected void prepareForReuse() {
        titleLabel.setText("");
        errorLabel.setText("");
        downloadProgressBar.setVisibility(View.INVISIBLE);
        descriptionLabel.setVisibility(View.VISIBLE);
        loadingRelativeLayout.setVisibility(View.VISIBLE);
        errorRelativeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both overlay panels so only the subclass's own content view remains visible.
     */
    protected void makeEmptyForContent() {
        loadingRelativeLayout.setVisibility(View.INVISIBLE);
        errorRelativeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Hook for subclasses to display downloaded content; here it does nothing.
     */
    protected void startLoading() {

    }

    /**
     * Only tints the progress bar with the project's tint color. Unlike configureColors, it needs
     * contentItem's project to be non-null.
     */
    public void startProcessingContentItem() {
        downloadProgressBar.setBarTintColor(TWXColorKit.parseColor(contentItem.getProject().getAppTintColor()));
    }

    public void stopProcessingContentItem() {

    }

    public void consumeNotification(TWXNotification notification) {

    }

    /**
     * prepareForReuse runs first and clears errorLabel, so the message must be set after it. The
     * loading panel that prepareForReuse made visible is hidden again straight away.
     */
    public void failedProcessingContentItem(String errorMessage) {
        TWXLogger.error(contentItem.getId() + " | " + errorMessage);

        prepareForReuse();

        loadingRelativeLayout.setVisibility(View.INVISIBLE);

        // When the cell style's cover scaling is "none", no cover is loaded. Otherwise Picasso
        // fetches the cover URL into the error thumbnail.
        if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
            Picasso.with(context).load(contentItem.getCoverImageUrl()).into(articleErrorThumbnailView);
        }

        errorLabel.setText(errorMessage);
        errorRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each update shows the loading panel again, swaps the description for the bar, reapplies the
     * tint and passes progress unchanged to setProgress, so repeated calls are harmless.
     */
    public void didUpdateProgress(int progress) {
        loadingRelativeLayout.setVisibility(View.VISIBLE);
        descriptionLabel.setVisibility(View.INVISIBLE);
        downloadProgressBar.setBarTintColor(TWXColorKit.parseColor(contentItem.getProject().getAppTintColor()));
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setProgress(progress);
    }

    public TWXContentItem getContentItem() {
        return contentItem;
    }

    public TWXDetailPageDelegate getPageDelegate() {
        return pageDelegate;
    }

    public void setPageDelegate(TWXDetailPageDelegate pageDelegate) {
        this.pageDelegate = pageDelegate;
    }

    public void scrollToPage(int pageNumber) {

    }

    /**
     * Each delegate method below forwards only when pageDelegate is set. Without a delegate,
     * navigation requests and URL loads are silently ignored.
     */
    @Override
    public void onDetailPageShowNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageShowNavigationTools();
        }
    }

    @Override
    public void onDetailPageHideNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageHideNavigationTools();
        }
    }

    @Override
    public void onDetailPageToggleNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageToggleNavigationTools();
        }
    }

    @Override
    public void onDetailPageShowTOC() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageShowTOC();
        }
    }

    @Override
    public void onLoadURL(String url) {
        if (pageDelegate != null) {
            pageDelegate.onLoadURL(url);
        }
    }
}
