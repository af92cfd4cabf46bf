/*
 * Robolectric tests that start a local GameServer before each test and launch GameActivity through
 * GameRun. They check the emulator ban dialog, how the WebView routes links, which lifecycle calls
 * get recorded, the screen rebuild on logout and exit to home, application proxies from meta-data,
 * the SDK adapter's init order, and toast text. The static calls list gathers events from the
 * plugin, the proxy and the callback stubs, and is cleared before each test. tearDown stops the
 * server and resets GameRun afterwards.
 */
package com.zenravan.cl_h5_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenravan.cl_h5_sdk.bean.CallbackBean;
import com.zenravan.cl_h5_sdk.constan.Constants;
import com.zenravan.cl_h5_sdk.listener.IActivityCallback;
import com.zenravan.cl_h5_sdk.listener.IApplicationListener;
import com.zenravan.cl_h5_sdk.plugin.PluginFactory;
import com.zenravan.cl_h5_sdk.util.ResourceUtil;
import com.zenravan.cl_h5_sdk.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    /**
     * Static, so classes the SDK creates by reflection can record into it even though the test
     * never hands them a reference.
     */
    static final List<String> calls = new ArrayList<>();
    private GameServer server;

    /** A channel's user plugin, as a channel would supply it: it logs its user in at init. */
    public static class ChannelUser extends H5UserAdapter {
        /**
         * Records each callback type it receives, then reports a login for u9. The lifecycle test
         * later expects username=cl_u9 in the loaded URL.
         */
        @Override
        public void onInitSDK(List<CallbackBean> callbackBeans) {
            for (CallbackBean bean : callbackBeans) {
                calls.add(bean.callbackType);
            }
            H5GameSdk.getInstance().onLoginSuccess("u9");
        }
    }

    /** An application proxy named in CL_APPLICATION_PROXY_NAME. */
    public static class AppProxy implements IApplicationListener {
        /**
         * Each hook only appends a label, so the order in calls is the order the application
         * forwarded the hooks.
         */
        public void onTerminate(Application application) {
            calls.add("proxy terminate");
        }

        public void onProxyCreate(Application application) {
            calls.add("proxy create");
        }

        public void onProxyConfigurationChanged(Configuration newConfig, Application application) {
            calls.add("proxy configuration");
        }

        public void onProxyAttachBaseContext(Context base, Application application) {
            calls.add("proxy attach");
        }
    }

    @Before
    public void setUp() throws Exception {
        calls.clear();
        // Each test gets a fresh server, so a setting such as setBanEmulator holds only for that
        // one test.
        server = GameRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GameRun.reset();
    }

    private static android.webkit.WebView page(Activity activity) {
        return GameRun.page(activity);
    }

    /**
     * The assertion fails the test if waitFor gives up before GameRun reports the page as loaded.
     */
    private static GameActivity launchToPage() throws Exception {
        GameActivity activity = GameRun.launch();
        assertTrue(GameRun.waitFor(() -> GameRun.pageLoaded(activity)));
        return activity;
    }

    @Test
    public void emulatorIsBannedOnlyWhenTheServerSaysSo() throws Exception {
        // A fingerprint starting with generic makes EmulatorUtil.isEmulator true. With the
        // server's ban on, the launch ends at a warning dialog instead of the page.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        server.setBanEmulator(true);
        GameActivity activity = GameRun.launch();
        assertTrue(GameRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Button exit = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE);
        assertEquals("退出游戏", exit.getText().toString());
        exit.performClick();
        // Idling the main looper runs whatever the click queued, so the finish and the home intent
        // are visible to the asserts that follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void emulatorPlaysWhenNotBanned() throws Exception {
        // Same emulator fingerprint but no ban: launch reaches the loaded page and no alert dialog
        // appears.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        launchToPage();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void webNavigationSendsPaymentAndQqLinksOutAndLoadsTheRest() throws Exception {
        GameActivity activity = launchToPage();
        android.webkit.WebView page = page(activity);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // Each non-http URL is claimed by the client and started as an activity whose data is that
        // exact URL.
        String[] external = {"alipays://platformapi/startApp?appId=1", "weixin://wap/pay?prepayid=1",
                "mqqwpa://im/chat?uin=1", "mqqopensdkapi://bizAgent/qm/qr?url=1"};
        for (String url : external) {
            assertTrue(client.shouldOverrideUrlLoading(page, url));
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getData().toString());
        }
        // An http URL is claimed too, but it is loaded in the same page with the server root sent
        // as Referer.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/next.html"));
        assertEquals("http://127.0.0.1:18080/next.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18080/", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        // No app takes the links: each scheme's own toast, and the page loads them itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity fail when nothing resolves the intent. The
        // last two schemes share one message.
        String[] toasts = {"请安装支付宝后再重试！", "请安装微信后再重试！", "请安装QQ后重试", "请安装QQ后重试"};
        for (int i = 0; i < external.length; i++) {
            assertTrue(client.shouldOverrideUrlLoading(page, external[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(external[i], shadowOf(page).getLastLoadedUrl());
        }

        // The loading cover stays visible until onPageFinished, and calling that method directly
        // hides it.
        View loading = activity.findViewById(ResourceUtil.getId(activity, "loading_bg"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void lifecycleReachesListenersAndThePlugin() throws Exception {
        // Puts ChannelUser under the user plugin type, the entry CLMainUser.init reads to create
        // its plugin.
        PluginFactory.getInstance().getSupportedPlugins().put(Constants.PLUGIN_TYPE_USER, ChannelUser.class.getName());
        // A dynamic proxy implements every IActivityCallback method by appending the method's name
        // to calls.
        H5GameSdk.getInstance().setActivityCallback((IActivityCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IActivityCallback.class},
                (proxy, method, args) -> calls.add(method.getName())));
        // Launching records into calls from two places: the proxy's method names and the callback
        // types ChannelUser receives in onInitSDK. The expected list covers both.
        GameActivity activity = launchToPage();
        // The plugin got the lifecycle so far, and logged its user in.
        assertEquals(List.of("onCreate", "onStart", "onResume", "onRequestPermissionsResult",
                "onCreate", "onStart", "onResume"), calls);
        String url = shadowOf(page(activity)).getLastLoadedUrl();
        // The URL is passed as the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.contains("username=cl_u9") && url.contains("password=66668888") && url.contains("channel=cl"));
        // ShadowLog keeps the logged lines, so the start-app action is found by its tag and exact
        // message.
        assertTrue(ShadowLog.getLogsForTag("GDTAction").stream().anyMatch(log -> log.msg.equals("logAction START_APP")));

        // Each activity method below is called directly, and every one must show up once in calls,
        // by name and in the same order.
        calls.clear();
        activity.onNewIntent(new Intent());
        activity.onConfigurationChanged(new Configuration());
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(6, new String[0], new int[0]);
        activity.onBackPressed();
        activity.onPause();
        activity.onStop();
        activity.onRestart();
        activity.onDestroy();
        assertEquals(List.of("onNewIntent", "onConfigurationChanged", "onActivityResult",
                "onRequestPermissionsResult", "onBackPressed", "onPause", "onStop", "onRestart", "onDestroy"), calls);
        // onDestroy also leaves an onExitApp line under a separate log tag.
        assertTrue(ShadowLog.getLogsForTag("GismSDK").stream().anyMatch(log -> log.msg.equals("onExitApp")));
    }

    @Test
    public void logoutRebuildsTheScreenAndExitGoesHome() throws Exception {
        GameActivity activity = launchToPage();
        View oldWebView = activity.findViewById(ResourceUtil.getId(activity, "cl_webview"));
        // onExitLogout puts in a new WebView that has loaded nothing yet and brings the loading
        // cover back.
        H5GameSdk.getInstance().onExitLogout("logout", "");
        View webView = activity.findViewById(ResourceUtil.getId(activity, "cl_webview"));
        assertFalse(webView == oldWebView);
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceUtil.getId(activity, "loading_bg")).getVisibility());

        // exitGame clears the WebView manager and starts the home screen intent.
        H5GameSdk.getInstance().exitGame();
        assertNull(H5GameSdk.getInstance().getWebviewManager());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void applicationProxiesGetTheAppLifecycle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // Three comma-separated entries: a real proxy, an empty entry and a class that does not
        // exist. Only AppProxy's events are expected, so the other two must be passed over without
        // failing the run.
        metaData.putString("CL_APPLICATION_PROXY_NAME", AppProxy.class.getName() + ",,no.such.Proxy");
        // Writes the Bundle into Robolectric's package info, where a getApplicationInfo call with
        // GET_META_DATA will return it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        GameRun.reset();
        // Attach goes through the SDK. The remaining application callbacks are then called by hand
        // on the same GameApplication, in the order the final list expects.
        H5GameSdk.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
        GameApplication game = (GameApplication) app;
        game.onCreate();
        game.onConfigurationChanged(new Configuration());
        game.onTerminate();
        assertEquals(List.of("proxy attach", "proxy create", "proxy configuration", "proxy terminate"), calls);
    }

    @Test
    public void sdkAdapterKeepsTheActivityAndParsesParamsBeforeInit() {
        // Built but never created, because get() skips setup. The adapter only needs the
        // reference.
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).get();
        List<CallbackBean> lifecycle = List.of(new CallbackBean("onCreate"));
        SDKParams params = new SDKParams();
        params.put("APP_ID", "9");
        // An anonymous adapter records what parseSDKParams and init receive. login, pay and
        // submitExtraData are left empty.
        H5SDKAdapter adapter = new H5SDKAdapter() {
            @Override
            protected void init(Activity given, List<CallbackBean> callbackBeans) {
                calls.add("init " + (context == given) + " " + callbackBeans.get(0).callbackType);
            }

            @Override
            protected void parseSDKParams(SDKParams given) {
                // getInt gives 9 for the string "9" and 0 for the absent CP_ID, which the expected
                // "parse 9 9 0" relies on.
                calls.add("parse " + given.getString("APP_ID") + " " + given.getInt("APP_ID") + " " + given.getInt("CP_ID"));
            }

            public void login(Activity a) {
            }

            public void pay(com.zenravan.cl_h5_sdk.bean.JsPayBean bean) {
            }

            public void submitExtraData(com.zenravan.cl_h5_sdk.bean.JsRoleBean bean) {
            }
        };
        adapter.initSDK(activity, params, lifecycle);
        // initSDK parses the params before calling init, and init sees the given activity as the
        // adapter's context field.
        assertEquals(List.of("parse 9 9 0", "init true onCreate"), calls);
    }

    @Test
    public void toastsShowTheirText() {
        Context context = RuntimeEnvironment.getApplication();
        H5GameSdk.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication(), context);
        ToastUtil.showToast(context, "a");
        assertEquals("a", ShadowToast.getTextOfLatestToast());
        ToastUtil.showDebugToast(context, "b");
        assertEquals("b", ShadowToast.getTextOfLatestToast());
        ToastUtil.showTopToast(context, "c");
        assertEquals("c", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        // showLoginToast and otherToast are read through their custom view's tv_message rather
        // than through getTextOfLatestToast.
        ToastUtil.showLoginToast(context, "hero");
        assertEquals("hero，欢迎进入游戏！", toastText(context));
        ToastUtil.otherToast(context, "d");
        assertEquals("d", toastText(context));
    }

    /**
     * Works only for toasts whose custom view contains a tv_message TextView.
     */
    private static String toastText(Context context) {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(ResourceUtil.getId(context, "tv_message"))).getText().toString();
    }
}
