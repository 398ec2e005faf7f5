/*
 * Shows an image content item. newInstance packs the item id and an autostart flag into the
 * fragment arguments, and onCreateView reads them back, fetches the item from TWXContentRepository
 * and lays a full-size, hidden ImageView over the base page's overlays. Processing either shows
 * the already-downloaded local file at once, or shows the loading panel and asks
 * TWXDownloadAPITask for the item. Download progress, completion and failure then arrive through
 * consumeNotification, which drives the same base panels. Tapping the image toggles navigation
 * tools through the base delegate forwarding.
 */
package com.allalin.twixlreader.views.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;

import java.io.File;

/**
 * Detail page view for showing an image item.
 */
public final class TWXDetailPageImage extends TWXDetailPage implements View.OnClickListener {

    private Context context;
    private ImageView imageView;

    /**
     * The id and flag travel in the argument Bundle, which onCreateView reads back under the same
     * two keys.
     */
    public static TWXDetailPageImage newInstance(String contentItemId, boolean processOnInstantiateItem) {
        // Helper to create fragment using the Factory method.
        TWXDetailPageImage fragment = new TWXDetailPageImage();
        // Create Bundle in order to pass all needed params to fragment.
        Bundle arguments = new Bundle();
        arguments.putString("contentItemId", contentItemId);
        arguments.putBoolean("processOnInstantiateItem", processOnInstantiateItem);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read XML layout.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Save context for reuse.
        this.context = inflater.getContext();
        // Initialize TWXContentItem.
        String contentItemId = getArguments().getString("contentItemId");
        // Must run before configureColors below, which dereferences contentItem.
        contentItem = TWXContentRepository.contentItemById(contentItemId, context);
        processOnInstantiateItem = getArguments().getBoolean("processOnInstantiateItem");
        // ImageView.
        imageView = new ImageView(context);
        // The image is added after the base overlays and covers the whole page, so it stays hidden
        // until startLoading and lets the loading or error panel show.
        imageView.setVisibility(View.INVISIBLE);
        // Position.
        RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Place.
        view.addView(imageView, viewLp);
        // Color scheme.
        configureColors();
        // Listener.
        imageView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Goes through TWXDetailPage's own forwarding method, so a tap does nothing when no
        // pageDelegate is set.
        onDetailPageToggleNavigationTools();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared before processing, so a later onStart, such as when the page is
        // shown again, does not restart it.
        if (processOnInstantiateItem) {
            processOnInstantiateItem = false;
            startProcessingContentItem();
        }
    }

    /**
     * Does not call the base method, so the progress bar gets its tint only once didUpdateProgress
     * runs. The title uses the TOC title, or getTitleText when the TOC title is empty.
     */
    @Override
    public void startProcessingContentItem() {
        // Check first if the content is already downloaded.
        if(contentItem.isDownloaded(context) && contentItem.getContentUrlString() != null){
            // Both conditions must hold: an item that counts as downloaded but has no content URL
            // still takes the download path.
            makeEmptyForContent();
            startLoading();
        }
        else {
            // Start download.
            titleLabel.setText(contentItem.getTocTitleText().isEmpty() ? contentItem.getTitleText() : contentItem.getTocTitleText());
            descriptionLabel.setText(translate(R.string.preparing_download));

            if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
                Picasso.with(context).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
            }

            loadingRelativeLayout.setVisibility(View.VISIBLE);
            // The download is requested with the application context. Its progress and outcome
            // come back as notifications handled in consumeNotification.
            TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, context.getApplicationContext());
        }
    }

    @Override
    public void stopProcessingContentItem() {
        // Hides the image and resets the overlays to the loading state, so the next processing run
        // starts from a clean page.
        imageView.setVisibility(View.INVISIBLE);

        prepareForReuse();
    }

    @Override
    protected void startLoading() {
        // Show the downloaded image from local storage.
        imageView.setVisibility(View.VISIBLE);

        // The image is read from the item's local path, not from the content URL that
        // startProcessingContentItem checks.
        File file = new File(contentItem.localPath(context));
        Picasso.with(context).load(file).into(imageView);
    }

    @Override
    public void consumeNotification(TWXNotification notification) {
        // Handle notification.
        if (notification.getItemId().equals(contentItem.getId())) {
            // Notifications for other items are ignored. For a progress notification the info must
            // be an integer string, because Integer.parseInt throws on anything else.
            if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                didUpdateProgress(Integer.parseInt(notification.getInfo()));
            }
            else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
                // Takes the same steps as the already-downloaded branch of
                // startProcessingContentItem.
                makeEmptyForContent();
                startLoading();
            }
            else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
                // Show failed view.
                failedProcessingContentItem(notification.getInfo());
            }
        }
    }
}
