/*
 * Thin wrapper over one private preferences file named config, reached through the context stored
 * in AppUtils, so AppUtils.init must have run first. Writes use apply, which updates memory at
 * once and saves to disk in the background, so a read right after a put already sees the new
 * value.
 */
package com.tordarex.muyi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static SharedPreferences preferences() {
        return AppUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
