/*
 * Lets an activity draw under a transparent status bar on API 21 and above; older versions are
 * left unchanged.
 */
package com.tordarex.muyi.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusBarUtils {
    // 内容延伸到透明的状态栏下
    public static void setStatusBarLayoutStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN places content beneath the status bar, and LAYOUT_STABLE keeps
            // insets steady as bars show or hide.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
