package com.zenravan.cl_h5_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.zenravan.cl_h5_sdk.plugin.CLMainUser;
import com.zenravan.cl_h5_sdk.plugin.PluginFactory;
import com.zenravan.cl_h5_sdk.util.ResourceUtil;
import com.zenravan.cl_h5_sdk.model.PayModel;
import com.zenravan.cl_h5_sdk.util.permission.PermissionUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Test helper: the stand-in game server and the game app's start as its user runs it. */
public class GameRun {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static Properties config() throws Exception {
        Properties config = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(
                "003_clh5sdk/src/main/assets/cl_developer_config.properties"), StandardCharsets.UTF_8)) {
            config.load(in);
        }
        return config;
    }

    public static GameServer startServer() throws Exception {
        Properties config = config();
        return new GameServer(config.getProperty("CL_HOST_URL"), config.getProperty("CL_KEY"));
    }

    /** Starts GameActivity and answers the permission screen as a user who grants all. */
    public static GameActivity launch() {
        // The device's own id, which a real device always has; Android also answers it from
        // Settings.System, where PhoneUtil reads it, and Robolectric does not.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5f2a9c7e31b04d68");
        Settings.System.putString(resolver, "android_id", "5f2a9c7e31b04d68");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(PermissionUtils.PermissionActivity.class.getName())) {
            Activity screen = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, next).setup().get();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            int[] granted = new int[PERMISSIONS.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(1001, PERMISSIONS, granted);
        }
        return controller.get();
    }

    /** The system web view inside the game screen's engine web view; null before the screen is built. */
    public static android.webkit.WebView page(Activity activity) {
        com.tencent.smtt.sdk.WebView webView = activity.findViewById(ResourceUtil.getId(activity, "cl_webview"));
        return webView == null ? null : (android.webkit.WebView) webView.getChildAt(0);
    }

    public static boolean pageLoaded(Activity activity) {
        android.webkit.WebView page = page(activity);
        return page != null && shadowOf(page).getLastLoadedUrl() != null;
    }

    /** Runs the main looper, with short sleeps for background threads, until done or 15 s pass. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Clears the SDK's singletons: the next test's app starts as a new process would. */
    public static void reset() throws Exception {
        H5GameSdk.getInstance().closeWebviewManagerTimer();
        for (Class<?> type : new Class<?>[]{H5GameSdk.class, UserModel.class, PayModel.class,
                CLMainUser.class, PluginFactory.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
