/*
 * Overlays the launch ad on an activity. showSplashView draws the image saved by an earlier
 * updateSplashData, so a new ad first appears on the launch after its download. While the ad is
 * shown, a corner label counts down the seconds. Timing out, tapping skip and tapping the image
 * all go through dismiss, which stops the countdown, removes the view and tells the listener
 * whether the user acted. The link and image version live in SharedPreferences, and the image in
 * the files directory.
 */
package com.tordarex.muyi.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordarex.muyi.network.RequestClient;
import com.tordarex.muyi.util.SharedPreferencesUtils;

import java.io.File;

/**
 * 广告闪屏：盖在Activity上展示上次下载的广告图片，倒计时结束、跳过或点击后移除
 */
public class SplashView extends FrameLayout {
    private static final String IMAGE_FILE = "splash_image";
    /**
     * Preference keys for the link opened on tap and for the version of the saved image.
     */
    private static final String KEY_URL = "SplashUrl";
    private static final String KEY_VERSION = "SplashVersion";

    public interface OnSplashViewActionListener {
        void onSplashImageClick(String actionUrl);

        void onSplashViewDismiss(boolean initiativeDismiss);
    }

    private final OnSplashViewActionListener listener;
    /**
     * Bound to the looper of the thread that builds the view, the main thread, so countdown ticks
     * run there.
     */
    private final Handler handler = new Handler();
    private final TextView skipView;
    private int remaining;
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing. Example with time 3: labels 跳过 3, 2 and 1 appear a second
            // apart, then the tick three seconds after the first reaches 0 and dismisses.
            if (--remaining > 0) {
                skipView.setText("跳过 " + remaining);
                handler.postDelayed(this, 1000);
            } else {
                dismiss(false);
            }
        }
    };

    private SplashView(Activity activity, int time, final OnSplashViewActionListener listener) {
        super(activity);
        this.listener = listener;
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // decodeFile returns null for an unreadable file, which leaves the image empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile(activity).getPath()));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is read at tap time, so it reflects the most recent updateSplashData
                // call.
                listener.onSplashImageClick(SharedPreferencesUtils.getString(KEY_URL, null));
                // Dismissed as a user action only after the listener has received the link.
                dismiss(true);
            }
        });
        addView(imageView);

        skipView = new TextView(activity);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x99000000);
        skipView.setPadding(24, 12, 24, 12);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(true);
            }
        });
        addView(skipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        // One more than time because countdown decrements first. Its first run happens now,
        // synchronously, so the label is set before the view is attached.
        remaining = time + 1;
        countdown.run();
    }

    private static File imageFile(Activity activity) {
        return new File(activity.getFilesDir(), IMAGE_FILE);
    }

    // 展示上次保存的广告图片time秒；还没有图片时直接结束
    public static void showSplashView(Activity activity, int time, Integer defaultBitmapRes, OnSplashViewActionListener listener) {
        // Without a saved image the listener receives a non-user dismissal at once, before this
        // method returns, and nothing is added.
        if (!imageFile(activity).exists()) {
            listener.onSplashViewDismiss(false);
            return;
        }
        // addContentView stacks the view over the existing content and fills the screen.
        activity.addContentView(new SplashView(activity, time, listener), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // 记下广告链接；广告版本变了就下载新图片，下次启动时展示
    public static void updateSplashData(Activity activity, String imageUrl, String actionUrl, final int version) {
        // The link is stored on every call, even when the image is already current.
        SharedPreferencesUtils.putString(KEY_URL, actionUrl);
        // Skips the download only when an image exists and its saved version matches; a fresh
        // install reads version 0. Example: saved 1 and given 1 skips, while given 2 downloads.
        if (imageFile(activity).exists() && version == SharedPreferencesUtils.getInt(KEY_VERSION, 0)) {
            return;
        }
        RequestClient.defaultClient().download(imageUrl, imageFile(activity), new RequestClient.DownloadHandler() {
            @Override
            public void completed(File file, Exception error) {
                if (error == null) {
                    // The version is recorded only after a successful download, so a failed one is
                    // retried on the next call.
                    SharedPreferencesUtils.putInt(KEY_VERSION, version);
                }
            }
        });
    }

    private void dismiss(boolean initiativeDismiss) {
        // Removing the pending tick first keeps a queued countdown from calling dismiss a second
        // time after a tap.
        handler.removeCallbacks(countdown);
        ((ViewGroup) getParent()).removeView(this);
        listener.onSplashViewDismiss(initiativeDismiss);
    }
}
