/*
 * Lists the projects matching the "own" filter as a pull-to-refresh list, with one column on
 * phones and a grid on tablets, and opens a project's root collection when a row is tapped.
 * fullReload calls the API at most once per five-minute window. That window is held in
 * nextFullReload, which is kept across recreation through the saved-instance bundle. Inside the
 * window only the local repository is read again. reloadData is the common end point: it queries
 * the repository, feeds the adapter and decides on the empty view. Tapping a project whose root
 * collection is not stored yet first reloads that project from the API, then navigates on the main
 * thread.
 */
package com.allalin.twixlreader.controllers.reviewer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationsAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.views.base.TWXButton;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;
import com.allalin.twixlreader.views.project.TWXProjectsCollectionViewAdapter;
import com.allalin.twixlreader.views.project.TWXProjectsCollectionViewClickListener;

import io.realm.RealmResults;

import java.util.Date;

import needle.Needle;

public class TWXProjectsActivity extends TWXBaseActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks below can pass it as a Context.
     */
    private Context context;

    /**
     * Bundle key under which nextFullReload is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static String KEY_NEXT_FULL_RELOAD = "KEY_NEXT_FULL_RELOAD";
    /**
     * Earliest time fullReload may call the API again; null means the next fullReload goes to the
     * API at once.
     */
    private Date nextFullReload;

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView collectionView;
    private TWXProjectsCollectionViewAdapter collectionViewAdapter;
    /**
     * Current repository result; replaced on every reloadData and read by the click listener to
     * turn a row position into a project.
     */
    private RealmResults<TWXProject> projects;
    /**
     * Passed both to the API reload and to the repository query, so fetched and displayed projects
     * use the same filter; set to "own" in onCreate.
     */
    private String filter;
    private TWXErrorWithButtonView emptyView;

    /**
     * Root view that holds the swipe container, the optional bottom button and, when needed, the
     * empty view.
     */
    private RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        boolean isTablet = TWXDeviceKit.isTablet(this);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); // Lock phones to portrait
        }

        filter = "own";

        // Go to collection / article if deep link
        String startProjectId = getIntent().getStringExtra("startProjectId");
        // If no root collection for the deep-linked project is stored locally, the link is ignored
        // and the project list is shown as usual.
        if (!TextUtils.isEmpty(startProjectId)) {
            TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(startProjectId, context);
            if (rootCollection != null) {
                TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
            }
        }

        rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.WHITE);

        setBarTitle(R.string.applications);

        configureWithProject(null);

        // Create the swipe container view
        swipeContainer = new SwipeRefreshLayout(this);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceFullReload();
            }
        });

        // Inflated without a parent, so its size comes from the swipe container it is added to
        // below.
        collectionView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.vertical_recycler_view, null);

        // Create adapter for the projects
        collectionViewAdapter = new TWXProjectsCollectionViewAdapter(projects, context, isTablet);
        // Row taps come from a touch listener on the RecyclerView, not from the adapter. The
        // position indexes into projects, so it relies on projects being the same list last handed
        // to the adapter.
        collectionView.addOnItemTouchListener(new TWXProjectsCollectionViewClickListener(context, new TWXProjectsCollectionViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Declared final so the asynchronous completion below can still read its id after
                // the project reload.
                final TWXProject project = projects.get(position);
                TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(project.getId(), context);
                if (rootCollection != null) {
                    TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
                } else {
                    // get root collection / project data
                    TWXProgressHUD.showMessage(translate(R.string.loading), context);
                    // The error argument is not checked here. After the reload, the repository
                    // lookup alone decides whether to navigate or to show the failure alert.
                    TWXApplicationAPITask.reloadProject(project.getId(), context, new TWXCallbackCompletion() {
                        @Override
                        public void complete(final String error) {
                            Needle.onMainThread().execute(new Runnable() { // Get back to UI thread
                                @Override
                                public void run() {
                                    // The HUD is dismissed before either branch, so it never stays
                                    // up behind the alert or the next screen.
                                    TWXProgressHUD.dismiss();
                                    final TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(project.getId(), TWXProjectsActivity.this.context);
                                    if (rootCollection == null) {
                                        TWXAlerter.showError(R.string.error_failed_to_get_root_collection, TWXProjectsActivity.this.context);
                                    } else {
                                        TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }));

        if (isTablet) {
            // Calculate how many columns will fit on this device and select that number of columns
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), TWXDeviceKit.getScreenWidth(context) / (TWXDeviceKit.getScreenWidthPortrait(context) / 4));
            collectionView.setLayoutManager(mLayoutManager);
        } else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            collectionView.setLayoutManager(mLayoutManager);
        }

        collectionView.setItemAnimator(new DefaultItemAnimator());

        // Attach the adapter to the collectionView to populate items
        collectionView.setAdapter(collectionViewAdapter);

        // SwipeRefreshLayout works with a single direct child, and here that child is the list.
        swipeContainer.addView(collectionView);

        RelativeLayout.LayoutParams lParamsContainer = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // For userType 1, a full-width button pinned to the bottom opens all projects. The swipe
        // container gets a bottom margin of kButtonHeight, scaled by TWXPixelKit, so the button
        // does not cover the last rows.
        if (TWXUserSession.userType == 1) {
            // Add swipeContainer
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            TWXPixelKit.setScaledMargins(lParams, 0, 0, 0, TWXAppConstants.kButtonHeight, context);
            rl.addView(swipeContainer, lParams);

            // Add button
            TWXButton button = new TWXButton(context, context.getResources().getString(R.string.show_all_customer_applications));
            RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TWXNavigator.navigateToAllProjects(context);
                }
            });
            rl.addView(button, paramsBtn);

        } else {
            rl.addView(swipeContainer, lParamsContainer);
        }

        // lParamsContainer was created before the branch so it can serve both the non-button path
        // and the content view itself.
        setContentView(rl, lParamsContainer);

        // Empty view
        emptyView = new TWXErrorWithButtonView(this, R.string.error_view_nothing_here, R.string.error_view_no_active_projects, R.string.error_view_refresh, new TWXCallback() {
            @Override
            public void callback() {
                nextFullReload = null;
                fullReload(true);
            }
        });

        // Stops the analytics session whenever this list is created.
        TWXAnalytics.sharedAnalytics(context).stopSession();

        // Restored before the first fullReload, so a recreation such as a rotation inside the
        // five-minute window reads local data instead of calling the API again.
        if (savedInstanceState != null) {
            nextFullReload = (Date) savedInstanceState.getSerializable(KEY_NEXT_FULL_RELOAD);
        }

        fullReload(true);
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Date is Serializable, so the value is stored as is, including null.
        bundle.putSerializable(KEY_NEXT_FULL_RELOAD, nextFullReload);
    }

    /**
     * Triggered by pull-to-refresh; clearing nextFullReload makes the following fullReload skip
     * the time check.
     */
    public void forceFullReload() {
        nextFullReload = null;
        fullReload(true);
    }

    public void forceFullReloadFromButton() {
        // When we click same button, we want to force a real reload from API
        nextFullReload = null;
        fullReload(true);
    }

    /**
     * Chooses between an API fetch and a local reread. Example: a successful fetch sets
     * nextFullReload five minutes ahead, so a call two minutes later finds it still in the future
     * and only runs reloadData.
     */
    private void fullReload(boolean showMessage) {
        // Reload data from remote api only if next full reload date has been reached
        if ((nextFullReload == null) || (!TWXDateKit.twxIsInTheFuture(nextFullReload))) {

            // The HUD stays up until reloadData or the error branch dismisses it.
            TWXProgressHUD.showMessage(translate(R.string.loading_applications), context);

            // The completion moves the window five minutes ahead whether or not the request
            // failed. After an error, only a forced reload reaches the API again within that time.
            TWXApplicationsAPITask.reloadProjects(filter, context, new TWXCallbackCompletion() {
                @Override
                public void complete(final String error) {
                    // Next reload date will be 5 minutes from now
                    nextFullReload = TWXDateKit.twxDateByAddingMinutes(5);

                    TWXLogger.debug("Next projects reload: " + nextFullReload.toString());

                    // Views are changed only after posting to the main thread, and the refresh
                    // spinner is stopped on both outcomes.
                    Needle.onMainThread().execute(new Runnable() { // Back to UI thread
                        public void run() {
                            swipeContainer.setRefreshing(false); // Hide progress spinner
                            // On error reloadData is not run, so the list keeps its previous
                            // contents while the error text is shown.
                            if (error == null) {
                                reloadData();
                            } else {
                                TWXLogger.error(error);
                                TWXProgressHUD.dismiss();
                                TWXAlerter.showError(error, TWXProjectsActivity.this.context);
                            }
                        }
                    });
                }
            });
        } else {
            // Simple reload of existing data, do not load from API
            reloadData();
        }
    }

    /**
     * Reads the projects for the current filter from the repository and hands them to the adapter.
     * It then passes the count to showEmptyViewIfNeeded to decide on the empty view in rl and
     * dismisses the HUD. Both the API path and the local path of fullReload end here.
     */
    private void reloadData() {
        // Get all projects from the content repository
        emptyView.configureWithCollection(null, context);
        projects = TWXContentRepository.allProjects(filter, context);

        collectionViewAdapter.updateProjects(projects);
        // The whole result set is replaced, so every row is rebound.
        collectionViewAdapter.notifyDataSetChanged();

        showEmptyViewIfNeeded(projects.size(), rl, emptyView);
        TWXProgressHUD.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // isLoadingBackground comes from the base activity; while it is set, the menu gets the
        // loading button instead of the reload button.
        if (isLoadingBackground) {
            installLoadingButton(menu, null);
        } else {
            installReloadButton(menu, null);
        }
        installSettingsButton(menu, null);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All menu actions, including the reload and settings buttons installed above, are handled
        // by TWXActivityKit.
        return (TWXActivityKit.onOptionsItemSelected(this, item, null, null));
    }
}
