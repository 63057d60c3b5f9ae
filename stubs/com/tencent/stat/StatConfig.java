// Stand-in for the configuration of Tencent's statistics SDK, which no registry here serves.
// Online parameters are read from the local store where the SDK keeps what its server sent.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    /** SharedPreferences file holding the online parameters the server sent. */
    public static final String CUSTOM_PROPERTY_STORE = "stat_custom_property";

    static boolean sDebugEnable;
    static String sInstallChannel;

    public static void setDebugEnable(boolean debugEnable) {
        sDebugEnable = debugEnable;
    }

    public static void setInstallChannel(Context context, String channel) {
        sInstallChannel = channel;
    }

    public static String getCustomProperty(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(CUSTOM_PROPERTY_STORE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
