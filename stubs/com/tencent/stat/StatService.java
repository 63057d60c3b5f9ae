// Stand-in for Tencent's statistics SDK and its server, which are not rebuilt: page statistics are
// recorded as the activities of the application resume and pause, and written to the log in debug mode.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                record("page start", activity);
            }

            public void onActivityPaused(Activity activity) {
                record("page end", activity);
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void record(String event, Activity activity) {
        if (StatConfig.sDebugEnable) {
            Log.d(TAG, event + ": " + activity.getClass().getName() + ", channel " + StatConfig.sInstallChannel);
        }
    }
}
