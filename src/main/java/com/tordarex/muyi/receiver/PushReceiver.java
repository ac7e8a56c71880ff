/*
 * Routes the two JPush broadcasts it handles and ignores all others. A custom message is relayed
 * through LocalBroadcastManager only while MainActivity.isForeground is true; otherwise it is
 * dropped. An opened notification goes straight to MainActivity with the push extras when the main
 * fragment is attached. Otherwise SplashActivity starts and the extras wait in
 * AppUtils.notificationParams.
 */
package com.tordarex.muyi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.activity.SplashActivity;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.util.AppUtils;

/**
 * 接收极光推送的广播，交给MainActivity处理
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 自定义消息只在主页面在前台时提示
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && MainActivity.isForeground) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtras(intent));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 主页面还在时由onNewIntent处理，否则从启动页启动，启动完成后再处理
            MainFragment mainFragment = AppUtils.getMainFragment();
            Intent open = new Intent(context, SplashActivity.class);
            // isAdded rules out a fragment that is still referenced but no longer attached to an
            // activity.
            if (mainFragment != null && mainFragment.isAdded()) {
                open = new Intent(context, MainActivity.class).putExtras(intent);
            } else {
                AppUtils.notificationParams = intent.getExtras();
            }
            // NEW_TASK is required because a receiver's context is not an activity.
            context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
