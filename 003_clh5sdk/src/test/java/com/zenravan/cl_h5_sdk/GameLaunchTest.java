/*
 * Checks the app's start against a local game server under Robolectric. The setup starts the
 * server from the developer config, each test launches GameActivity through GameRun and runs the
 * main looper until a condition holds, and the teardown stops the server and clears the SDK
 * singletons. One test traces the signed init request and the page load that follows it. The other
 * two make init fail and read the toast the app shows.
 */
package com.zenravan.cl_h5_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zenravan.cl_h5_sdk.util.ResourceUtil;
import com.zenravan.cl_h5_sdk.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
    /**
     * Replaced inside initRefusedShowsTheServerMessage, so the teardown stops whichever server is
     * running at the end.
     */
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

    @Test
    public void launchSendsSignedInitAndLoadsThePage() throws Exception {
        GameActivity activity = GameRun.launch();
        assertTrue(GameRun.waitFor(() -> GameRun.pageLoaded(activity)));
        android.webkit.WebView page = GameRun.page(activity);

        // The init call is the first request the server records.
        Map<String, String> init = server.getRequests().get(0);
        assertEquals("/sdk/init", init.get("path"));
        assertEquals("1001", init.get("pid"));
        assertEquals("7", init.get("gd"));
        assertFalse(init.get("oaid").isEmpty());
        assertFalse(init.get("androidid").isEmpty());
        // The server recomputes the signature from the received fields with its own key, so a
        // match shows the app signed with the config's key.
        assertEquals(server.sign(init), init.get("sign"));

        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/game.html?"));
        for (String field : new String[]{"pid=1001", "token=", "app_version=1.0.0", "sdk_version=1.3.2",
                "appkey=cl_app_key_1001", "device_id=", "os_type=2"}) {
            assertTrue(url, url.contains(field));
        }
        assertFalse(url.contains("username="));
        assertEquals("http://127.0.0.1:18080/", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(page.getSettings().getUserAgentString().endsWith(";androidMiao"));
        assertEquals(View.VISIBLE, activity.findViewById(ResourceUtil.getId(activity, "loading_bg")).getVisibility());
        // The loading dialog was shown once and has already been dismissed by the time the page
        // URL is loaded.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void initWithNoServerShowsNetworkError() throws Exception {
        // With nothing listening, the init request cannot connect, and the app shows its
        // network-error toast.
        server.stop();
        GameRun.launch();
        assertTrue(GameRun.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void initRefusedShowsTheServerMessage() throws Exception {
        server.stop();
        // Same host URL but a different signing key, so the app's signature no longer matches and
        // the toast carries the server's refusal text.
        server = new GameServer(GameRun.config().getProperty("CL_HOST_URL"), "another key");
        GameRun.launch();
        assertTrue(GameRun.waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one request shows that init is not retried after the refusal.
        assertEquals(1, server.getRequests().size());
    }
}
