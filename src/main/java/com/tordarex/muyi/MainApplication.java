/*
 * Sets up process-wide state at start-up: AppUtils keeps the application context, and then the
 * push SDK is initialised.
 */
package com.tordarex.muyi;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.muyi.util.AppUtils;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        // 初始化极光推送
        JPushInterface.init(this);
    }
}
