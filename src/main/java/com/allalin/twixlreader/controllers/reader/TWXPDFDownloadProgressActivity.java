/*
 * Shows a waiting screen for a content item until its PDF is downloaded, then hands over to the
 * PDF reader. onCreate builds the whole layout in code and registers with the shared notification
 * observable. It then either shows the paywall or asks for the download. Notifications arrive
 * through update, are moved to the main thread and are filtered by item id: progress fills the
 * bar, a finished download opens the PDF and closes this screen, and a failure shows an error.
 * onStart and onStop add and remove the observer.
 */
package com.allalin.twixlreader.controllers.reader;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXLabel;
import com.allalin.twixlreader.views.base.TWXProgressView;

import java.util.Observable;
import java.util.Observer;

import needle.Needle;

/**
 * Receives download notifications as a java.util.Observer through update.
 */
public final class TWXPDFDownloadProgressActivity extends TWXBaseActivity implements Observer {

    /**
     * Loaded from the "contentItemId" extra in onCreate; the later steps and the notification
     * filter all use it.
     */
    private TWXContentItem contentItem;

    private RelativeLayout loadingRelativeLayout;
    private RelativeLayout relativeLayout;
    private TWXLabel descriptionLabel;
    private TWXBoldLabel titleLabel;
    private TWXProgressView downloadProgressBar;
    private ImageView articleThumbnailView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No null check follows, so the extra has to name an existing item.
        contentItem = TWXContentRepository.contentItemById(getIntent().getStringExtra("contentItemId"), this);
        setBarTitle(contentItem.getTocTitleText());
        configureWithProjectId(contentItem.getProjectId());

        // Create layout in activity
        relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setBackgroundColor(Color.WHITE);

        // Loading screen with progressbar
        loadingRelativeLayout = new RelativeLayout(this);

        // LinearLayout within loading layout
        LinearLayout loadingLinearLayout = new LinearLayout(this);
        loadingLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // Thumbnail image. Create imageview in layout
        articleThumbnailView = new ImageView(this);
        LinearLayout.LayoutParams imageViewLayout = new LinearLayout.LayoutParams(
                TWXPixelKit.scaledPixel(TWXAppConstants.kArticleThumbnailSize, this),
                TWXPixelKit.scaledPixel(TWXAppConstants.kArticleThumbnailSize, this));
        imageViewLayout.gravity = Gravity.CENTER_HORIZONTAL;
        articleThumbnailView.setLayoutParams(imageViewLayout);
        articleThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Title label
        titleLabel = new TWXBoldLabel(this, contentItem.getTocTitleText().isEmpty() ? contentItem.getTitleText() : contentItem.getTocTitleText());
        // The title falls back to the item's title text when the table-of-contents title is empty.
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        TWXPixelKit.setScaledPadding(titleLabel, 0, 10, 0, 0, this);

        // Description label
        descriptionLabel = new TWXLabel(this, translate(R.string.preparing_download));
        descriptionLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        // Progressbar
        downloadProgressBar = new TWXProgressView(this, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is 280 wide and 4 high before TWXPixelKit scales these to pixels.
        RelativeLayout.LayoutParams loadingParams = TWXPixelKit.layoutWithScaledSize(280, 4, getApplicationContext());
        downloadProgressBar.setLayoutParams(loadingParams);
        // Hidden until the first progress notification makes it visible.
        downloadProgressBar.setVisibility(View.INVISIBLE);
        // Tinted with the project's app tint color.
        downloadProgressBar.setBarTintColor(TWXColorKit.parseColor(contentItem.getProject().getAppTintColor()));

        // If cover scaling is set, load cover
        if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
            // Load cached image or download a thumbnail
            Picasso.with(this).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
        }

        // Add views to the layout
        loadingLinearLayout.addView(articleThumbnailView);
        // The thumbnail view is added even when cover scaling is "none"; it then stays empty at
        // its fixed size.
        loadingLinearLayout.addView(titleLabel);
        loadingLinearLayout.addView(descriptionLabel);
        loadingLinearLayout.addView(downloadProgressBar);
        loadingRelativeLayout.addView(loadingLinearLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The loading block is centered in the full-screen white layout; the paywall is later
        // added to this same layout.
        relativeLayout.addView(loadingRelativeLayout, params);

        // Set the created layout as main layout
        setContentView(relativeLayout, lParams);

        // Listen to notifications
        TWXObservableObject.getInstance().addObserver(this);

        // If not purchased, start with paywall
        if (!contentItem.isPurchased(getApplicationContext())) {
            // Show the paywall
            actionShowPaywall(false);
        } else {
            // Reload, will open activity when downloaded
            TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, getApplicationContext());
        }
    }

    /**
     * Called only from onCreate, with allowClose false.
     */
    private void actionShowPaywall(final boolean allowClose) {
        // Only an "OK" result reloads the project, so that a purchase or sign-in counts. The item
        // is then downloaded only if purchased; otherwise the paywall stays in place.
        paywallView.configureWithContentItem(contentItem, allowClose, new TWXCallbackCompletion() {
            @Override
            public void complete(final String result) {
                // Compared ignoring case; any other result leaves the paywall showing.
                if (result.equalsIgnoreCase("OK")) {
                    // The error argument of this callback is not checked; the purchase state read
                    // afterwards decides whether the download starts.
                    TWXApplicationAPITask.reloadProject(contentItem.getProjectId(), getApplicationContext(), new TWXCallbackCompletion() {
                        @Override
                        public void complete(final String error) {
                            if (contentItem.isPurchased(getApplicationContext())) {
                                // Reload, will open activity when downloaded
                                TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, getApplicationContext());
                            }
                        }
                    });
                }
            }
        });

        // Show in view if not already present
        if (paywallView.getParent() == null) {
            // Adding the view only when it has no parent keeps repeat calls from attaching it
            // twice, which Android rejects with an exception.
            relativeLayout.addView(paywallView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop stopped the notifications, so coming back listens again (a second add is ignored)
        TWXObservableObject.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Between onStop and onStart no notifications reach this screen, so progress or completion
        // sent in that time is not seen.
        TWXObservableObject.getInstance().deleteObserver(this);
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // The work is moved to the main thread because consumeNotification changes views and may
        // start an activity.
        Needle.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Every observed object is cast to TWXNotification.
                consumeNotification((TWXNotification) data);
            }
        });
    }

    private void consumeNotification(final TWXNotification notification) {

        // If the notification is for the current open contentItem
        if (notification.getItemId().equals(contentItem.getId())) {
            // If the notification is a download progress
            if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                // Only notifications for this item's id get here. A progress message clears the
                // "preparing" text and shows the bar.
                descriptionLabel.setText("");
                downloadProgressBar.setVisibility(View.VISIBLE);
                // info holds the progress as a decimal integer; for example "42" sets the bar to
                // 42.
                downloadProgressBar.setProgress(Integer.parseInt(notification.getInfo()));
            } // If the download is finished
            else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
                // Open PDF
                TWXNavigator.navigateToPDFControllerForContentItem(contentItem, this);
                // Finishing removes this screen from the back stack, so leaving the reader does
                // not return to the waiting page.
                finish();
            } // If the download failed
            else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
                // Download failed, show error
                TWXAlerter.showError(notification.getInfo(), this);
            }
        }
    }
}
