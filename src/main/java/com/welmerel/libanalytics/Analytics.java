/*
 * Sets up the Tencent stat analytics library once per process behind a lazily created singleton,
 * and offers a lookup of online custom properties. Calling init builds the instance, and its
 * constructor at once enables debug output, turns on automatic activity tracking through the
 * Application's lifecycle callbacks, and sets the install channel; getInstance returns null until
 * init has run.
 */
package com.welmerel.libanalytics;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

/**
 * Description: 应用数据统计
 */

public class Analytics {
    private static final String TAG = Analytics.class.getCanonicalName();

    private Application mApplication;
    private Context mContext;
    /**
     * Shared instance: null until the first init call, and never replaced after that.
     */
    private static Analytics mAnalytics = null;

    private Analytics(Context context, Application application) {
        this.mContext = context;
        this.mApplication = application;
        initAnalytics();
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore the context and application passed to them.
     */
    public static Analytics init(Context context, Application application) {
        if (mAnalytics == null) {
            mAnalytics = new Analytics(context, application);
        }
        return mAnalytics;
    }

    public static Analytics getInstance() {
        return mAnalytics;
    }

    /**
     * 初始化应用统计相关
     */
    private void initAnalytics() {
        //开启调试模式
        StatConfig.setDebugEnable(true);
        //Application的Activity自动统计
        StatService.registerActivityLifecycleCallbacks(mApplication);
        //设置渠道
        String channel = "Google";
        // The channel is a fixed literal rather than a value read from the build, so every install
        // reports the same channel.
        StatConfig.setInstallChannel(mContext, channel);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 获取在线调参值
     *
     * @param context 上下文
     * @param key 在线参数key
     * @param defaultValue 在线参数默认值
     * @return  在线调参值
     */
    public String getOnlineKey(Context context, String key, String defaultValue) {
        // The defaultValue is handed straight to the library as the fallback for the key.
        return StatConfig.getCustomProperty(context, key, defaultValue);
    }
}
