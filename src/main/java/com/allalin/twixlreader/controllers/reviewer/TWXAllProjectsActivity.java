/*
 * Lists every project under the "all" filter in a pull-to-refresh recycler view, as a grid on
 * tablets and a single list on phones. fullReload asks the server for the project list at most
 * once per five-minute window. Each completed request stores the end of that window, and calls
 * before it only re-query the local repository through reloadData. Swiping, the empty view's
 * button and the two force methods clear that time to make a fresh request. The time is kept in
 * the saved instance state so a recreated activity respects it. Tapping a project opens its root
 * collection, first fetching the project when the repository has none stored.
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
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationsAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;
import com.allalin.twixlreader.views.project.TWXAllProjectsCollectionViewAdapter;
import com.allalin.twixlreader.views.project.TWXProjectsCollectionViewClickListener;

import io.realm.RealmResults;

import java.util.Date;

import needle.Needle;

public class TWXAllProjectsActivity extends TWXBaseActivity {

    private RecyclerView collectionView;
    private String filter;

    /**
     * Null means the next fullReload must call the server; otherwise it holds the moment before
     * which fullReload only re-reads local data.
     */
    private Date nextFullReload;
    private static String KEY_NEXT_FULL_RELOAD = "KEY_NEXT_FULL_RELOAD";

    private TWXAllProjectsCollectionViewAdapter collectionViewAdapter;
    /**
     * Null until the first reloadData; the click handler indexes into whatever results were last
     * loaded.
     */
    private RealmResults<TWXProject> projects;
    private RelativeLayout rl;
    private Context context;
    private SwipeRefreshLayout swipeContainer;

    private TWXErrorWithButtonView emptyView;

    // region ****************************************** SETUP ******************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        boolean isTablet = TWXDeviceKit.isTablet(this);

        // Phones are locked to sensor portrait while tablets may rotate; the grid column count
        // below is chosen once per creation, so rotation relies on recreation.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        filter = "all";

        rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.WHITE);

        setBarTitle(R.string.all_applications);
        configureWithProject(null);

        swipeContainer = new SwipeRefreshLayout(this);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe ignores the five-minute window and always asks the server; the spinner
                // is stopped in the completion handler.
                forceFullReload();
            }
        });

        collectionView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.vertical_recycler_view, null);
        // projects is still null here; reloadData later supplies the list through updateProjects.
        collectionViewAdapter = new TWXAllProjectsCollectionViewAdapter(projects, context, isTablet);
        collectionView.addOnItemTouchListener(new TWXProjectsCollectionViewClickListener(context, new TWXProjectsCollectionViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final TWXProject project = projects.get(position);
                // A project whose root collection is already stored opens at once; otherwise the
                // project is reloaded and the lookup is repeated.
                final TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(project.getId(), context);
                if (rootCollection != null) {
                    TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
                } else {
                    TWXProgressHUD.showMessage(translate(R.string.loading), context);
                    // The error argument is not inspected; success is judged only by whether the
                    // root collection exists after the reload.
                    TWXApplicationAPITask.reloadProject(project.getId(), context, new TWXCallbackCompletion() {
                        @Override
                        public void complete(String error) {
                            // The completion hands its UI work to the main thread through Needle
                            // before touching the progress HUD or navigating.
                            Needle.onMainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    TWXProgressHUD.dismiss();
                                    TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(project.getId(), context);
                                    if (rootCollection == null) {
                                        TWXAlerter.showError(R.string.error_failed_to_get_root_collection, context);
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

        // Tablets use a two-column grid in portrait and three columns in landscape; phones use a
        // one-column linear list.
        if (isTablet) {
            RecyclerView.LayoutManager mLayoutManager;
            if (TWXDeviceKit.isPortrait(context)) {
                mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            } else {
                mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            }
            collectionView.setLayoutManager(mLayoutManager);
        } else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            collectionView.setLayoutManager(mLayoutManager);
        }

        collectionView.setItemAnimator(new DefaultItemAnimator());
        collectionView.setAdapter(collectionViewAdapter);
        swipeContainer.addView(collectionView);

        RelativeLayout.LayoutParams lParamsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(swipeContainer, lParamsContainer);
        setContentView(rl, lParamsContainer);

        // The empty-state view's refresh button clears the stored time, so it always triggers a
        // server request.
        emptyView = new TWXErrorWithButtonView(this, R.string.error_view_nothing_here, R.string.error_view_no_active_projects, R.string.error_view_refresh, new TWXCallback() {
            @Override
            public void callback() {
                nextFullReload = null;
                fullReload(true);
            }
        });

        TWXAnalytics.sharedAnalytics(context).stopSession();
        // Restoring the stored time before the first fullReload lets a rotation within the window
        // reuse local data instead of calling the server again.
        if (savedInstanceState != null) {
            nextFullReload = (Date) savedInstanceState.getSerializable(KEY_NEXT_FULL_RELOAD);
        }

        fullReload(true);

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // The base state is saved first; the reload time is then added under its own key and read
        // back in onCreate.
        super.onSaveInstanceState(bundle);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        bundle.putSerializable(KEY_NEXT_FULL_RELOAD, nextFullReload);
    }

    // endregion

    // region ****************************************** ACTIONS ******************************************

    public void forceFullReload() {
        // Clearing the time makes the following fullReload take the server path regardless of the
        // window.
        nextFullReload = null;
        fullReload(true);
    }

    public void forceFullReloadFromButton() {
        nextFullReload = null;
        fullReload(true);
    }

    /**
     * Example: a request completing at 10:00 sets the window to 10:05; a call at 10:03 goes
     * straight to reloadData, and one at 10:06 shows the HUD and asks the server again.
     */
    private void fullReload(boolean showMessage) {
        if (nextFullReload != null && TWXDateKit.twxIsInTheFuture(nextFullReload)) {
            reloadData();
        } else {
            TWXProgressHUD.showMessage(translate(R.string.loading_applications), context);
            TWXApplicationsAPITask.reloadProjects(filter, context, new TWXCallbackCompletion() {
                @Override
                public void complete(final String error) {
                    // The window is set in the completion whether or not the request failed, so a
                    // failed request also postpones the next automatic server call by five
                    // minutes.
                    nextFullReload = TWXDateKit.twxDateByAddingMinutes(5);
                    TWXLogger.debug("Next projects reload: " + nextFullReload.toString());
                    Needle.onMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The swipe spinner is stopped on both outcomes; on success reloadData
                            // also dismisses the HUD.
                            swipeContainer.setRefreshing(false);

                            if (error == null) {
                                reloadData();
                            } else {
                                // On error reloadData is skipped, so the HUD must be dismissed
                                // here before the alert is shown.
                                TWXLogger.error(error);
                                TWXProgressHUD.dismiss();
                                TWXAlerter.showError(error, context);
                            }
                        }
                    });
                }
            });
        }
    }

    private void reloadData() {
        // The empty view is reset with a null collection before the fresh query.
        emptyView.configureWithCollection(null, context);
        projects = TWXContentRepository.allProjects(filter, context);
        collectionViewAdapter.updateProjects(projects);
        collectionViewAdapter.notifyDataSetChanged();
        // The result count, the container and the empty view go to showEmptyViewIfNeeded, so an
        // empty list can show the error view inside rl.
        showEmptyViewIfNeeded(projects.size(), rl, emptyView);

        // Both the local-only path and the successful server path dismiss the HUD here.
        TWXProgressHUD.dismiss();
    }


    // endregion

    // region ****************************************** MENU ******************************************

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inherited background-loading flag picks either a loading indicator or a reload
        // button; the settings button is always added.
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
        // Menu handling is delegated to TWXActivityKit with no project and no collection.
        return TWXActivityKit.onOptionsItemSelected(this, item, null, null);
    }

    // endregion
}
