package org.telratro.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Holds what every request of the SDK carries: the application context and the app key.
 */
public class WazzApplication {
    private static Context context;
    private static String appKey;

    public static void init(Activity activity, String appKey) {
        WazzApplication.context = activity.getApplicationContext();
        WazzApplication.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }
}
