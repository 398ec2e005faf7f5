/*
 * Runs at startup, showing the launch image, a spinner and loading text while it makes sure the
 * root collection for the configured application ID is available. If that collection is already
 * stored locally, the activity goes straight to it. Otherwise it first reloads the project from
 * the server. On any failure an error view covers the screen, and its retry button hides the view
 * and starts loading again.
 */
package com.allalin.twixlreader.controllers.reader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.core.TWXTasks;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXActivityIndicatorView;
import com.allalin.twixlreader.views.base.TWXLabel;
import com.allalin.twixlreader.views.base.TWXLaunchImage;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

import needle.Needle;

/**
 * This activity is responsible for loading the root collection of the App.
 */
public final class TWXProjectActivity extends TWXBaseActivity {

    /**
     * The same object as this, kept so the anonymous callbacks can reach the activity.
     */
    private Activity context;

    private RelativeLayout rl;

    private TWXErrorWithButtonView twxErrorWithButtonView;

    private TWXActivityIndicatorView twxActivityIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // A failure in the startup tasks is logged but does not stop loading.
        try {
            TWXTasks.performStartupTasks(this);
        }
        catch (Exception e) {
            TWXLogger.error(e);
        }

        hideNavigationTools();

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.BLACK);

        // Show the launch image
        TWXLaunchImage imageView = new TWXLaunchImage(this);
        rl.addView(imageView);

        // Add the loading indicator
        twxActivityIndicatorView = new TWXActivityIndicatorView(this);
        // The loading label is placed below the indicator, so the indicator needs this ID.
        twxActivityIndicatorView.setId(R.id.my_indicator);
        RelativeLayout.LayoutParams paramsIndicator = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsIndicator.addRule(RelativeLayout.BELOW, R.id.my_image_view);
        paramsIndicator.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        TWXPixelKit.setScaledMargins(paramsIndicator,0, 15, 0, 0, context);
        twxActivityIndicatorView.setLayoutParams(paramsIndicator);
        rl.addView(twxActivityIndicatorView);

        // Add loading text label
        TWXLabel twxLabel = new TWXLabel(this, translate(R.string.loading_content));
        RelativeLayout.LayoutParams paramsTextview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTextview.addRule(RelativeLayout.BELOW, R.id.my_indicator);
        paramsTextview.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        TWXPixelKit.setScaledMargins(paramsTextview,0, 15, 0, 0, context);
        twxLabel.setLayoutParams(paramsTextview);
        twxLabel.setTextColor(Color.WHITE);
        rl.addView(twxLabel);

        // Add the error view which will retry loading the project
        twxErrorWithButtonView = new TWXErrorWithButtonView(this, translate(R.string.error_view_title), "", translate(R.string.error_view_retry), new TWXCallback() {
            @Override
            public void callback()
            {
                twxErrorWithButtonView.setVisibility(View.INVISIBLE);
                startLoading();
            }
        });
        twxErrorWithButtonView.setVisibility(View.INVISIBLE);
        // Added last so it draws above the launch image, spinner and label when it is visible.
        rl.addView(twxErrorWithButtonView, lParams);

        setContentView(rl, lParams);
        startLoading();
    }

    /**
     * Attempt to load the project content
     */
    private void startLoading() {

        // Checks local content first, so the network reload only happens when no root collection
        // is stored yet.
        final String projectId = TWXReaderSettings.applicationId(context);

        TWXAnalytics.sharedAnalytics(context).startSessionForProjectId(projectId);

        TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(projectId, context);

        if (rootCollection != null) {
            loadRootCollection(projectId);
        }
        else {
            // The completion may arrive off the main thread, so the UI work is posted to the main
            // thread. A null error means success.
            TWXApplicationAPITask.reloadProject(projectId, context, new TWXCallbackCompletion() {
                                                    @Override
                                                    public void complete(final String error) {
                                                        Needle.onMainThread().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (error == null) {
                                                                    loadRootCollection(projectId);
                                                                }
                                                                else {
                                                                    TWXLogger.error(error);
                                                                    twxErrorWithButtonView.configureWithError(error);
                                                                    twxErrorWithButtonView.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
            );
        }
    }

    private void loadRootCollection(String projectId) {
        // Looks the root collection up again because a successful reload may still leave none
        // stored. In that case the "content unavailable" error is shown instead of navigating.
        TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(projectId, context);
        if (rootCollection == null) {
            twxErrorWithButtonView.configureWithError(translate(R.string.error_content_unavailable));
            twxErrorWithButtonView.setVisibility(View.VISIBLE);
        }
        else {
            // Preload the project content
            TWXContentRepository.preloadProjectId(projectId, context);

            // Navigate to the root collection
            TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
        }
    }
}
