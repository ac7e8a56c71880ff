/*
 * Stand-in for the JPush SDK's JPushInterface; there is no push server here. It keeps the SDK's
 * broadcast actions and extras key, and gives each install a registration id of its own.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        if (!preferences.contains("registration_id")) {
            preferences.edit().putString("registration_id", UUID.randomUUID().toString()).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registration_id", "");
    }
}
