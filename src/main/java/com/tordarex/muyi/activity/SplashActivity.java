/*
 * Acts as the launch screen. On Android M and later it first asks for storage permission, and it
 * loads the app info from the server only after that answer, or straight away when the permission
 * is already granted or not needed. A successful response fills the static app, ad, cover and tab
 * data in AppUtils and saves the server's host. It then starts MainActivity and finishes, waiting
 * until at least splashTime has passed since the request began. A transport error or a nonzero
 * response code shows a dialog whose button runs the request again.
 */
package com.tordarex.muyi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.model.Ad;
import com.tordarex.muyi.model.App;
import com.tordarex.muyi.model.Cover;
import com.tordarex.muyi.model.Tabs;
import com.tordarex.muyi.network.RequestClient;
import com.tordarex.muyi.network.Response;
import com.tordarex.muyi.util.AppConfig;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.util.ToastUtils;
import com.tordarex.muyi.util.URLPath;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * The minimum time, in milliseconds, that the splash stays on screen after a request starts.
     */
    private int splashTime = 2000;
    /**
     * Reset at the start of every request, so a retry restarts the minimum display time.
     */
    private long requestBeginTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 通知栏不显示

        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            // 如果没有授予该权限，就去提示用户请求
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request is deferred: onRequestPermissionsResult calls request once the user
                // answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0xA7);
            } else {
                request();
            }
        } else {
            // Before M, permissions are granted at install time, so loading starts at once.
            request();
        }
    }

    public void request() {
        requestBeginTime = System.currentTimeMillis();

        String url = URLPath.getURLPath("/ComPublic/app/info");

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("OS", "Android");

        // TenantId is sent only when non-empty, so the server gets just the OS field otherwise.
        if (StringUtils.isNotEmpty(AppConfig.getTenantId())) {
            params.put("TenantId", AppConfig.getTenantId());
        }

        RequestClient.defaultClient().post(url, params, new RequestClient.ResponseHandler() {
            @Override
            public void completed(Response response, Exception error) {
                // A transport failure offers a retry; retrying calls request again, which resets
                // the timer.
                if (error != null) {
                    error.printStackTrace();

                    // 提示
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                    builder.setTitle("网络请求失败");

                    builder.setMessage("请检查您的网络重新加载");

                    builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            request();
                        }
                    });

                    builder.show();
                } else if (response.getCode() != 0) {
                    // The server answered but reported a failure; its own message is shown, with
                    // the same retry.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                    builder.setTitle("网络请求失败");

                    builder.setMessage(response.getMsg());

                    builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            request();
                        }
                    });

                    builder.show();
                } else {
                    Log.i(TAG, "[JPush] 接收Registration Id : " + JPushInterface.getRegistrationID(AppUtils.getContext()));
                    Map<String, Object> data = response.getData();
                    // Each of the App, Ad, Cover and Tab sections is cast to a JSONObject and
                    // converted into its model. MainActivity reads these statics next.
                    AppUtils.app = JSONObject.toJavaObject((JSONObject)data.get("App"), App.class);
                    AppUtils.ad = JSONObject.toJavaObject((JSONObject)data.get("Ad"), Ad.class);
                    AppUtils.cover = JSONObject.toJavaObject((JSONObject)data.get("Cover"), Cover.class);
                    AppUtils.tabs = JSONObject.toJavaObject((JSONObject)data.get("Tab"), Tabs.class);

                    // 保存服务端返回的Host
                    SharedPreferencesUtils.putString("Host", AppUtils.app.getHost());

                    // 线程延迟，使启动界面至少展示一定时间
                    // Keeps the splash up for at least splashTime. A 700 ms request waits 1300 ms
                    // more, and one over 2000 ms launches at once.
                    long requestTime = System.currentTimeMillis() - requestBeginTime;
                    if (requestTime < splashTime) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchMain();
                            }

                        }, splashTime - requestTime);
                    } else {
                        launchMain();
                    }
                }
            }
        });
    }

    private void launchMain() {
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);

            // Finishing here keeps the back button from returning to the splash.
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request runs after any answer to 0xA7, granted or denied, so startup continues
        // either way; the toast names the permission.
        if (requestCode == 0xA7) {

            if (grantResults.length >= 1) {
                // 读写存储权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(this, "权限" + permissions[0] + "申请成功", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.show(this, "权限" + permissions[0] + "申请失败", Toast.LENGTH_LONG);
                }
            }

            request();
        }
    }
}
