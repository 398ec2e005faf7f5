package com.allalin.twixlreader.shared.kits;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public final class TWXDebugKit {

    private TWXDebugKit() {
    }

    /**
     * True when the app is built debuggable (android:debuggable, set for debug builds).
     */
    public static boolean isDebugMode() {
        try {
            // No context is passed in, so the running application is asked for.
            Application application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
