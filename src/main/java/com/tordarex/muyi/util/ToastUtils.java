/*
 * Builds and shows a toast in one call; duration takes Toast.LENGTH_SHORT or LENGTH_LONG.
 */
package com.tordarex.muyi.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
