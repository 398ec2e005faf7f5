package com.allalin.twixlreader.shared.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.kits.TWXCacheKit;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;

/**
 * App lifecycle tasks. Startup runs once per process although the launcher and the project screen
 * both ask for it; shutdown runs when the last started activity stops (the app goes to the
 * background), and the next resume starts over with the foreground tasks.
 */
public final class TWXTasks {
    private static Application startedApplication = null;
    private static int startedActivities = 0;

    private TWXTasks() {
    }

    public static void performStartupTasks(Activity activity) throws Exception {
        Application application = activity.getApplication();

        // The billing helper comes first: every activity result goes through it, even when a later
        // task fails.
        TWXInAppPurchasesKit.setupInAppBilling(application);

        if (application == startedApplication) {
            return;
        }
        TWXContentRepository.performStartupTasks(application);
        TWXCacheKit.cleanupCache(application, null);
        TWXAnalytics.performStartupTasks(application);
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        startedApplication = application;
    }

    public static void performEnterForegroundTasks(Activity activity) {
        TWXAnalytics.performEnterForegroundTasks(activity.getApplicationContext());
    }

    public static void performShutdownTasks(Context context) {
        TWXAnalytics.performShutdownTasks(context);
        TWXContentRepository.performShutdownTasks(context);
    }

    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A rotation stops and restarts the activity; that is no trip to the background.
            if (startedActivities > 0 && --startedActivities == 0 && !activity.isChangingConfigurations()) {
                performShutdownTasks(activity.getApplicationContext());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
