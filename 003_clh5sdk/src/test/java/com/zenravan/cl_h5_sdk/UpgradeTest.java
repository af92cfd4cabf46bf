/*
 * Checks the upgrade flow that the init answer can start: value 1 gives a forced dialog, 3 an
 * optional one. Tests click the dialog's buttons and then play the system's part. They set the
 * shadow request's status and byte counts, send the download-complete broadcast and notify the
 * downloads URI. Results are read from the dialog text, started intents, receivers and activity
 * state. The nested Downloads shadow, registered for every test, makes Robolectric's download
 * cursor answer the way Android's does.
 */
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
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravan.cl_h5_sdk.util.ResourceUtil;
import com.zenravan.cl_h5_sdk.view.UpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpgradeTest.Downloads.class)
public class UpgradeTest {
    /**
     * Robolectric's download cursor gives getInt for the status only and leaves out no status; Android's
     * gives it for every column and holds only the downloads in the statuses asked for.
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Reads the query's status filter by reflection. Null means no filter was set, and
            // then every row passes.
            Integer statuses = ReflectionHelpers.getField(query, "mStatusFlags");
            return new CursorWrapper(super.query(query)) {
                // Looked up once, when the wrapper is built, and reused by both overrides.
                private final int status = getColumnIndex(DownloadManager.COLUMN_STATUS);

                @Override
                public int getInt(int column) {
                    // Other columns are read as long and narrowed, which holds sizes such as
                    // 12,000,000 that fit in an int.
                    return column == status ? super.getInt(column) : (int) getLong(column);
                }

                @Override
                public boolean moveToFirst() {
                    // Status constants are bit flags, so a failed download queried with a filter
                    // for other statuses yields no first row, as on Android.
                    return super.moveToFirst() && (statuses == null || (getInt(status) & statuses) != 0);
                }
            };
        }
    }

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
        // The server puts this value into its init answer.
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
        // The activity comes from the SDK because launch's return value is not kept here.
        GameActivity activity = (GameActivity) H5GameSdk.getInstance().getContext();
        // A forced upgrade hides both ways out of the dialog.
        assertEquals(View.GONE, view(dialog, "close").getVisibility());
        assertEquals(View.GONE, view(dialog, "cancel_layout").getVisibility());

        view(dialog, "ok").performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://127.0.0.1:18080/app-release.apk", shadowOf(request).getUri().toString());
        assertEquals(View.VISIBLE, view(dialog, "pb_update").getVisibility());
        assertTrue(dialog.isShowing());
        // 3,000,000 of 12,000,000 bytes gives 25%, shown with one decimal and as bar progress 25.
        // The dialog stays open during a forced download.
        assertEquals("下载中:25.0%", progressAfter(dialog, request, 3_000_000, 12_000_000));
        assertEquals(25, ((ProgressBar) view(dialog, "pb_update")).getProgress());
        assertEquals("下载中:100.0%", progressAfter(dialog, request, 12_000_000, 12_000_000));

        // The system does not yet let this app install packages: it asks for the permission first.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Install permission is denied first, so completion must lead to the permission alert and
        // then the settings screen.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // The broadcast names download id 0, the id this test treats as the first enqueued
        // request's.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Coming back from settings with permission now allowed leads to the package install
        // intent.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
        // After the install intent the activity finishes, and the game page was never loaded,
        // because the forced upgrade stops the launch.
        assertTrue(activity.isFinishing());
        assertFalse(GameRun.pageLoaded(activity));
    }

    @Test
    public void aFailedDownloadInstallsNothing() throws Exception {
        UpgradeDialog dialog = launchWithUpgrade(1);
        GameActivity activity = (GameActivity) H5GameSdk.getInstance().getContext();
        // Clears earlier started activities, such as the permission screen, so the null check
        // below sees only what the failed download causes.
        shadowOf(activity).clearNextStartedActivities();
        view(dialog, "ok").performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // No install intent starts and the activity stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** Acts as the download provider: the download's bytes change and the provider notifies it. */
    private static String progressAfter(Dialog dialog, DownloadManager.Request request, long bytes, long total) {
        // Sets the sizes before notifying, so the dialog reads the new values when the looper runs
        // the change callbacks.
        shadowOf(request).setTotalSize(total);
        shadowOf(request).setBytesSoFar(bytes);
        dialog.getContext().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) view(dialog, "progress")).getText().toString();
    }

    @Test
    public void aChangeBeforeTheTotalIsKnownShowsNoProgress() throws Exception {
        UpgradeDialog dialog = launchWithUpgrade(1);
        view(dialog, "ok").performClick();
        DownloadManager manager = (DownloadManager) dialog.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // With a total of 0, the dialog must show 0.0% and not the result of dividing by zero.
        assertEquals("下载中:0.0%", progressAfter(dialog, shadowOf(manager).getRequest(0), 0, 0));
    }

    @Test
    public void optionalUpgradeGoesOnWithTheLaunchAfterOk() throws Exception {
        // The optional upgrade shows both close and cancel.
        UpgradeDialog dialog = launchWithUpgrade(3);
        Activity activity = (Activity) H5GameSdk.getInstance().getContext();
        assertEquals(View.VISIBLE, view(dialog, "close").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "cancel_layout").getVisibility());
        view(dialog, "ok").performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertNotNull(shadowOf(manager).getRequest(0));
        // On an optional upgrade, ok starts the download, closes the dialog and lets the launch go
        // on to load the page.
        assertFalse(dialog.isShowing());
        assertTrue(GameRun.waitFor(() -> GameRun.pageLoaded(activity)));

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The completion receiver is registered while the activity lives, and onDestroy must
        // unregister it.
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
        // Closing starts no download, so the shadow has no first request.
        assertNull(shadowOf(manager).getRequest(0));
        assertTrue(GameRun.waitFor(() -> GameRun.pageLoaded(activity)));
    }
}
