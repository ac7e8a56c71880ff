/*
 * Static holder shared across the app. It keeps the application context set by init, the
 * configuration objects app, ad, cover and tabs, the current MainFragment, and a pending
 * notification bundle. init must run before getContext, getMetaData, getVersionCode or
 * SharedPreferencesUtils, which all read the stored context. Callers elsewhere set and clear the
 * other fields directly.
 */
package com.tordarex.muyi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.model.Ad;
import com.tordarex.muyi.model.App;
import com.tordarex.muyi.model.Cover;
import com.tordarex.muyi.model.Tabs;

/**
 * 全局状态：应用的Context、服务端返回的配置和主页面
 */
public class AppUtils {
    private static Context context;
    private static MainFragment mainFragment;

    public static App app;
    public static Ad ad;
    public static Cover cover;
    public static Tabs tabs;

    // 点开的推送，启动完成后由MainActivity处理
    public static Bundle notificationParams;

    public static void init(Context context) {
        // The application context outlives every activity, so keeping it in a static does not hold
        // an activity alive.
        AppUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    // 读取AndroidManifest中application的meta-data
    public static String getMetaData(String key) {
        try {
            // Values come from the manifest's application meta-data. A key that is absent gives
            // null, and only a missing package is caught.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        try {
            // Returns the manifest's integer versionCode, or 0 only when the package cannot be
            // found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static MainFragment getMainFragment() {
        return mainFragment;
    }

    public static void setMainFragment(MainFragment mainFragment) {
        AppUtils.mainFragment = mainFragment;
    }
}
