/*
 * Robolectric tests that run the splash, main, guide and push code against a local HTTP server on
 * port 8090, which serves tenant data and files. Each test picks a tenant by rewriting the
 * TenantId meta-data. launch runs SplashActivity until it finishes, then builds MainActivity from
 * the intent it fired. RequestClient works on real threads and posts back to a main looper that
 * only advances when told, so helpers poll with await and move fake time with idle. resetApp
 * clears the AppUtils statics between tests.
 */
package com.tordarex.muyi;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.activity.SplashActivity;
import com.tordarex.muyi.guide.GuideActivity;
import com.tordarex.muyi.util.AppConfig;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** What the app does against the server stand-in, started here or by README's command. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Tests expect this as the saved Host. Push, ad and update links point at it with #push, #ad
     * or #download, so shownUrl can tell which link was opened.
     */
    private static final String HOME = "http://localhost:8090/files/home.html";
    /**
     * JPush extras JSON carrying the link a push should open.
     */
    private static final String PUSH = "{\"url\":\"" + HOME + "#push\"}";

    @BeforeClass
    public static void startServer() throws Exception {
        try {
            // A BindException means something already listens on 8090, such as a server started by
            // hand, and the tests use that one.
            AppServer.start(8090, new File("stubs/server/data"));
        } catch (BindException running) {
        }
    }

    @Before
    public void resetApp() {
        // Statics outlive activities between tests, so they are cleared. startSplash and await
        // treat a non-null app as the sign that loading has finished.
        AppUtils.setMainFragment(null);
        AppUtils.notificationParams = null;
        AppUtils.app = null;
        // Granted up front so the splash screen does not wait on a permission request; one test
        // denies it again.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launchShowsHostThenBackCloses() throws Exception {
        // The stand-in answers only an Android request that names a known tenant.
        MainActivity main = launch("demo");
        // The server's host is saved under Host, the key MainFragment loads.
        assertEquals(HOME, SharedPreferencesUtils.getString("Host", null));
        // The concatenation is empty only if both values are empty strings; null would give the
        // text null.
        assertEquals("", AppConfig.getWechatAppId() + AppConfig.getWechatAppSecret());
        assertEquals(HOME, shownUrl());
        // Back finishes the activity instead of popping a fragment.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedRequestAndErrorCodeOfferReload() throws Exception {
        // Port 0 binds a free port. Closing it at the end of the try leaves a port with nothing
        // listening, so the request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            setMetaData("BaseUrl", "http://localhost:" + closed.getLocalPort());
        }
        SplashActivity splash = startSplash("demo");
        AlertDialog refused = dialog();
        assertEquals("请检查您的网络重新加载", shadowOf(refused).getMessage());

        // The retry below reads these new values, so it reaches the server but names an unknown
        // tenant.
        setMetaData("BaseUrl", "http://localhost:8090");
        setMetaData("TenantId", "nosuch");
        click(refused, BUTTON_POSITIVE);
        // A new dialog object marks the retry's answer, which carries the server's error message.
        await(() -> dialog() != refused);
        AlertDialog errorCode = dialog();
        assertEquals("未找到租户 nosuch", shadowOf(errorCode).getMessage());

        setMetaData("TenantId", "demo");
        click(errorCode, BUTTON_POSITIVE);
        await(() -> AppUtils.app != null);
        // After a good reply, two seconds of fake time let the splash finish.
        idle(2000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storagePermissionAnswerIsToldAndLoadingGoesOn() throws Exception {
        // With the permission denied, the splash asks for it and has not loaded yet, as the null
        // app shows.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertNull(AppUtils.app);

        // A denial and a grant each get their own toast, and loading goes on after either. app is
        // cleared between them so the second load can be seen.
        splash.onRequestPermissionsResult(0xA7, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限android.permission.WRITE_EXTERNAL_STORAGE申请失败", ShadowToast.getTextOfLatestToast());
        await(() -> AppUtils.app != null);
        AppUtils.app = null;
        splash.onRequestPermissionsResult(0xA7, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("权限android.permission.WRITE_EXTERNAL_STORAGE申请成功", ShadowToast.getTextOfLatestToast());
        await(() -> AppUtils.app != null);
    }

    @Test
    public void mustUpdateOpensUpdateUrlAndOptionalGoesOn() throws Exception {
        // For a forced update, the positive button opens the update URL, finishes MainActivity and
        // clears the stored main fragment.
        MainActivity main = launch("mustupdate");
        assertEquals("请更新到2.1", shadowOf(dialog()).getMessage());
        click(dialog(), BUTTON_POSITIVE);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(HOME + "#download"), download.getData());
        assertTrue(main.isFinishing());
        assertNull(AppUtils.getMainFragment());

        // For an optional update, declining shows home; accepting opens the update URL and still
        // shows home.
        launch("update");
        click(dialog(), BUTTON_NEGATIVE);
        assertEquals(HOME, shownUrl());

        main = launch("update");
        click(dialog(), BUTTON_POSITIVE);
        assertEquals(Uri.parse(HOME + "#download"), shadowOf(main).getNextStartedActivity().getData());
        assertEquals(HOME, shownUrl());
    }

    @Test
    public void guideShowsCoverImagesOncePerVersion() throws Exception {
        // A tenant with cover data starts GuideActivity. The test builds it from that intent
        // because Robolectric only records started activities.
        MainActivity main = launch("cover");
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ImageView image = guide.findViewById(R.id.guide_image);
        Button next = guide.findViewById(R.id.guide_next);
        // Each image comes from a background download, so await pumps the looper until it is
        // drawn.
        await(() -> image.getDrawable() != null);
        assertEquals("下一步", next.getText());
        next.performClick();
        await(() -> image.getDrawable() != null);
        assertEquals("进入", next.getText());
        next.performClick();
        assertTrue(guide.isFinishing());

        // Handing RESULT_OK back lets MainActivity show home. The next launch starts no guide
        // because CoverVer now matches.
        shadowOf(main).receiveResult(guideIntent, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(HOME, shownUrl());
        assertNull(shadowOf(launch("cover")).getNextStartedActivity());
        assertEquals(HOME, shownUrl());
    }

    @Test
    public void adIsSavedThenShownTappedAndTimedOut() throws Exception {
        // The first launch only downloads the ad, so no splash shows and home loads. await then
        // waits for the completed download to store SplashVersion 1.
        launch("ad");
        idle(600);
        assertEquals(HOME, shownUrl());
        await(() -> SharedPreferencesUtils.getInt("SplashVersion", 0) == 1);

        // The second launch finds the saved image. Child 0 is the image, and child 1 is the skip
        // label starting at 3.
        ViewGroup splash = splashView(launch("ad"));
        assertEquals("跳过 3", ((TextView) splash.getChildAt(1)).getText());
        // Tapping the image removes the splash and opens the ad link.
        splash.getChildAt(0).performClick();
        idle(600);
        assertNull(splash.getParent());
        assertEquals(HOME + "#ad", shownUrl());

        splash = splashView(launch("ad"));
        // Three one-second steps run the countdown out (labels 3, 2, 1, then dismiss), and home
        // stays shown.
        for (int second = 0; second < 3; second++) {
            idle(1000);
        }
        assertNull(splash.getParent());
        idle(600);
        assertEquals(HOME, shownUrl());
    }

    @Test
    public void pushMessageInFrontAsksThenOpensUrl() throws Exception {
        launch("demo");
        // With MainActivity in front, a custom message first asks; confirming opens the pushed
        // link.
        app().sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED));
        idle(0);
        assertEquals("有新的推送消息！是否显示？", shadowOf(dialog()).getMessage());
        click(dialog(), BUTTON_POSITIVE);
        assertEquals(HOME + "#push", shownUrl());
    }

    @Test
    public void notificationOpenedWhileClosedIsRoutedAfterLaunch() throws Exception {
        // No main fragment is set, so the receiver starts SplashActivity and keeps the extras; the
        // next launch then opens the pushed link.
        app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED));
        idle(0);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        launch("demo");
        assertEquals(HOME + "#push", shownUrl());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent push(String action) {
        return new Intent(action).setPackage(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, PUSH);
    }

    /**
     * SplashView is added last to the content frame, so it is the last child.
     */
    private static ViewGroup splashView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Edits the package info Robolectric returns, so later AppUtils.getMetaData calls see the new
     * value.
     */
    private static void setMetaData(String key, String value) {
        shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds of real time, running due main-thread
     * messages each round. It fails if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the main looper's fake clock, running tasks that fall due within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the queued work so the click's effects are visible to the next assert.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    private static SplashActivity startSplash(String tenant) throws InterruptedException {
        setMetaData("TenantId", tenant);
        // Cleared so that await waits for this launch's load; a dialog also ends the wait in error
        // cases.
        AppUtils.app = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> AppUtils.app != null || dialog() != null);
        return splash;
    }

    private static MainActivity launch(String tenant) throws InterruptedException {
        SplashActivity splash = startSplash(tenant);
        // Two seconds of fake time are enough here for the splash to finish and start
        // MainActivity.
        idle(2000);
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is built from the recorded intent; idle then lets its posted work run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(0);
        return activity;
    }

    private static String shownUrl() {
        // Relies on the fragment's view being the WebView itself, as MainFragment.onCreateView
        // returns it.
        return shadowOf((WebView) AppUtils.getMainFragment().getView()).getLastLoadedUrl();
    }
}
