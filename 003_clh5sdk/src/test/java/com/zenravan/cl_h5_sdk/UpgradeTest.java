package com.zenravan.cl_h5_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zenravan.cl_h5_sdk.util.ResourceUtil;
import com.zenravan.cl_h5_sdk.view.UpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GameRun.reset();
    }

    private UpgradeDialog launchWithUpgrade(int upgrade) throws Exception {
        server.setUpgrade(upgrade);
        GameRun.launch();
        assertTrue(GameRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog));
        return (UpgradeDialog) ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), name));
    }

    @Test
    public void forcedUpgradeDownloadsAndInstalls() throws Exception {
        UpgradeDialog dialog = launchWithUpgrade(1);
        GameActivity activity = (GameActivity) H5GameSdk.getInstance().getContext();
        assertEquals(View.GONE, view(dialog, "close").getVisibility());
        assertEquals(View.GONE, view(dialog, "cancel_layout").getVisibility());

        view(dialog, "ok").performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://127.0.0.1:18080/app-release.apk", shadowOf(request).getUri().toString());
        assertEquals(View.VISIBLE, view(dialog, "pb_update").getVisibility());
        assertTrue(dialog.isShowing());

        // The system does not yet let this app install packages: it asks for the permission first.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
        assertFalse(GameRun.pageLoaded(activity));
    }

    @Test
    public void optionalUpgradeGoesOnWithTheLaunchAfterOk() throws Exception {
        UpgradeDialog dialog = launchWithUpgrade(3);
        Activity activity = (Activity) H5GameSdk.getInstance().getContext();
        assertEquals(View.VISIBLE, view(dialog, "close").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "cancel_layout").getVisibility());
        view(dialog, "ok").performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertNotNull(shadowOf(manager).getRequest(0));
        assertFalse(dialog.isShowing());
        assertTrue(GameRun.waitFor(() -> GameRun.pageLoaded(activity)));

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(done));
        ((GameActivity) activity).onDestroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(done));
    }

    @Test
    public void optionalUpgradeGoesOnWithTheLaunchAfterClose() throws Exception {
        UpgradeDialog dialog = launchWithUpgrade(3);
        Activity activity = (Activity) H5GameSdk.getInstance().getContext();
        view(dialog, "close").performClick();
        assertFalse(dialog.isShowing());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertNull(shadowOf(manager).getRequest(0));
        assertTrue(GameRun.waitFor(() -> GameRun.pageLoaded(activity)));
    }
}
