/*
 * Hosts the app's main screen, which is entered after SplashActivity has filled the static app, ad
 * and cover data in AppUtils. On create it registers a local receiver for push broadcasts. It then
 * either shows an update dialog or goes straight to initActivity, which picks the guide screen,
 * the splash ad or the main fragment. Push bundles that arrive before the main fragment is loaded
 * are held in notificationParams and replayed once isLaunched turns true; after that they are
 * routed by their url extra. Activity and permission results it does not handle itself go to the
 * MainFragment shared through AppUtils.
 */
package com.tordarex.muyi.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.guide.GuideActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Router;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.util.StatusBarUtils;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.util.ToastUtils;
import com.tordarex.muyi.view.SplashView;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Marks the guide screen's result so onActivityResult can tell it apart from results that
     * belong to the main fragment.
     */
    private static final int REQUEST_GUIDE = 0x338;

    /**
     * Holds the one push bundle that arrived before launch, so it can be replayed once the
     * fragments exist.
     */
    private Bundle notificationParams;
    /**
     * Set to true only right after initFragments in the guide, splash-dismiss and direct launch
     * paths; until then handleNotification stores bundles instead of routing them.
     */
    private boolean isLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setStatusBarLayoutStyle(this);
        // Registered before any dialog, so pushes that arrive during the update prompt or the
        // splash still reach the receiver; it is unregistered in onDestroy.
        registerMessageReceiver();  // used for receive msg

        // The prompt appears only when the server data is present and its version is strictly
        // higher, e.g. a server version of 501 against an installed code of 500; equal versions
        // skip straight to initActivity.
        if (AppUtils.app != null && AppUtils.app.getVersion() > AppUtils.getVersionCode()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            // Because the dialog cannot be cancelled, initActivity runs only from a button press,
            // so the app stays blank until the user chooses.
            builder.setCancelable(false); // 设置不可取消

            builder.setTitle("发现新版本");

            builder.setMessage(AppUtils.app.getUpdateMsg());

            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the download URL. A required update then closes, so the app never
                    // initialises.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppUtils.app.getUpdateUrl()));
                    MainActivity.this.startActivity(intent);
                    if (AppUtils.app.isMustUpdate()) {
                        finish();
                    } else {
                        initActivity();
                    }
                }
            });

            // A required update gets no "later" button, which leaves "update now" as the only way
            // out of the dialog.
            if (!AppUtils.app.isMustUpdate()) {
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initActivity();
                    }
                });
            }

            builder.show();
        } else {
            initActivity();

        }

        // 处理推送来的消息
        handleNotification(AppUtils.notificationParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate, so the receiver does not outlive this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置横向动画
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push tapped while this activity already exists arrives here and goes through the same
        // deferral as the one in onCreate.
        handleNotification(intent.getExtras());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The guide is treated as finished whatever its resultCode is: load the fragments, mark
        // the app launched, then replay any held push.
        if (requestCode == REQUEST_GUIDE) {
            initFragments();

            isLaunched = true;

            // 处理推送来的消息
            handleNotification(notificationParams);
        } else {
            // Any other request code is forwarded, so the MainFragment must already have been set
            // by initFragments.
            AppUtils.getMainFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 0xA7 is the same code SplashActivity uses for its storage request. Only the first result
        // is checked, and an empty result array shows no toast.
        if (requestCode == 0xA7) {

            if (grantResults.length >= 1) {
                // 读写存储权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(AppUtils.getMainFragment().getActivity(), "权限申请成功", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.show(AppUtils.getMainFragment().getActivity(), "权限申请失败", Toast.LENGTH_LONG);
                }
            }
        } else {
            // Permission results with other codes belong to the main fragment and are passed on
            // unchanged.
            AppUtils.getMainFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static final String MESSAGE_RECEIVED_ACTION = "com.tordarex.muyi.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Static, so it can be read without an instance. It is true only between onResume and onPause.
     */
    public static boolean isForeground = false;

    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // 最高优先级
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // As a local registration, it only receives intents sent within this process through
        // LocalBroadcastManager with MESSAGE_RECEIVED_ACTION.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * For each broadcast it asks the user first. "Show" passes the broadcast's extras to
     * handleNotification, and "ignore" drops them. Any exception while building the dialog is
     * printed and swallowed.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                builder.setIcon(R.mipmap.ic_launcher);

                builder.setTitle("提示");

                builder.setMessage("有新的推送消息！是否显示？");

                builder.setPositiveButton("显示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 处理推送来的消息
                        handleNotification(intent.getExtras());
                    }
                });

                builder.setNeutralButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 忽略新通知
                    }
                });

                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化Activity
     */
    private void initActivity() {
        // With neither a cover nor an ad, there is nothing to show first, so the fragments load at
        // once.
        if (AppUtils.cover != null || AppUtils.ad != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // CoverVer holds the last guide version seen, 0 by default. The guide opens
                    // only when the cover has images and a different version, e.g. cover 3 against
                    // a stored 2; a stored 3 falls through to the ad.
                    int coverVer = SharedPreferencesUtils.getInt("CoverVer", 0);
                    if (AppUtils.cover != null && AppUtils.cover.getImages().size() > 0 && AppUtils.cover.getVersion() != coverVer) {
                        Intent intent = new Intent(MainActivity.this, GuideActivity.class);
                        MainActivity.this.startActivityForResult(intent, REQUEST_GUIDE);
                    } else if (AppUtils.ad != null) {
                        // The ad's time sets how long the splash stays; the listener chooses
                        // between opening the ad's link and a normal launch.
                        SplashView.showSplashView(MainActivity.this, AppUtils.ad.getTime(), null, new SplashView.OnSplashViewActionListener() {

                            @Override
                            public void onSplashImageClick(final String actionUrl) {
                                // A click loads the fragments, then waits 250 ms before asking the
                                // fresh MainFragment to open the ad's URL.
                                initFragments();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.getMainFragment().openUrl(actionUrl);
                                    }

                                }, 250);
                            }

                            @Override
                            public void onSplashViewDismiss(boolean initiativeDismiss) {
                                // After the splash closes, the fragments load after 600 ms, and
                                // then any held push is replayed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initFragments();

                                        isLaunched = true;

                                        // 处理推送来的消息
                                        handleNotification(notificationParams);
                                    }

                                }, 600);
                            }
                        });

                        // Passes the ad's image, link and version to SplashView after the current
                        // splash has been shown.
                        SplashView.updateSplashData(MainActivity.this, AppUtils.ad.getImage(), AppUtils.ad.getUrl(), AppUtils.ad.getVersion());
                    } else {
                        // There is a cover, but it is empty or already seen, and there is no ad,
                        // so launch directly.
                        initFragments();

                        isLaunched = true;

                        // 处理推送来的消息
                        handleNotification(notificationParams);
                    }
                }
            });
        } else {
            initFragments();

            isLaunched = true;

            // 处理推送来的消息
            handleNotification(notificationParams);
        }
    }

    /**
     * 初始化Fragments
     */
    private void initFragments() {
        // The findFragment check means repeated calls load only once; a splash click followed by
        // the dismiss callback would otherwise add a second root.
        if (findFragment(MainFragment.class) == null) {
            AppUtils.setMainFragment(MainFragment.newInstance());

            loadRootFragment(R.id.main_container, AppUtils.getMainFragment());
        }
    }

    /**
     * 处理推送过来的消息
     */
    private void handleNotification(Bundle bundle) {
        // A null bundle is ignored and leaves AppUtils.notificationParams as it was.
        if (bundle != null) {
            if (isLaunched) {
                // Reads the JPush extra JSON and routes its "url" field, e.g. extras {"url":"x"}
                // call Router.handle("x"). A missing or empty extra is skipped.
                String jsonStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (StringUtils.isNotEmpty(jsonStr)) {
                    String url = JSONObject.parseObject(jsonStr).getString("url");
                    Router.handle(url);
                }
            } else {
                // Before launch, a newer bundle replaces any earlier one, so at most one push
                // waits.
                notificationParams = bundle;
            }

            // Clears the static copy once the bundle has been used or stored, so it is not picked
            // up again.
            AppUtils.notificationParams = null;
        }
    }
}
