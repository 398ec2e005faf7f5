package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUserSession;

import java.util.HashMap;
import java.util.Map;

import needle.Needle;

/**
 * Base of the platform API tasks: action URLs, the parameters every call sends, and callbacks.
 */
public abstract class TWXAPITask {

    /**
     * The action is appended to the configured API URL, e.g. ".../api/2/" + "login".
     */
    protected static String apiURLForAction(String action, Context context) {
        return TWXReaderSettings.apiUrlString(context) + action;
    }

    /**
     * The app and device identification sent with every call, as a new mutable map.
     */
    protected static Map<String, String> apiParameters(Context context) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("app_id", TWXReaderSettings.appIdentifier(context));
        parameters.put("app_version", TWXReaderSettings.appVersion(context));
        parameters.put("app_build_type", TWXReaderSettings.appBuildType(context));
        parameters.put("twixl_version", TWXReaderSettings.twixlVersion(context));
        parameters.put("twixl_build", TWXReaderSettings.twixlBuild(context));
        parameters.put("android_version", TWXReaderSettings.androidVersion());
        parameters.put("environment", TWXReaderSettings.environmentName(context));
        parameters.put("device_uuid", TWXDeviceKit.getUUID(context));
        parameters.put("device_model", TWXDeviceKit.twxDeviceModel());
        parameters.put("platform", "android");
        if (TWXUserSession.adminApiKey != null) {
            parameters.put("admin_api_key", TWXUserSession.adminApiKey);
        }
        return parameters;
    }

    /**
     * The common parameters with the extra ones added; an extra key replaces a common one.
     */
    protected static Map<String, String> apiParameters(Context context, Map<String, String> additionalParameters) {
        Map<String, String> parameters = apiParameters(context);
        parameters.putAll(additionalParameters);
        return parameters;
    }

    /**
     * The callback runs on the main thread, since its callers update views; a null callback is
     * skipped.
     */
    protected static void runCompletionCallback(final TWXCallbackCompletion completionCallback, final String error) {
        if (completionCallback != null) {
            Needle.onMainThread().execute(new Runnable() {
                @Override
                public void run() {
                    completionCallback.complete(error);
                }
            });
        }
    }
}
