/*
 * Drives the JavaScript bridge that the game page gets under the name Android. Each test calls its
 * MiaoMultually entry with JSON strings, as the page would. The setup launches the app and waits
 * for the page. It then gives the bridge the page-started event for the loaded URL, swaps a
 * recording user plugin into CLMainUser by reflection, and clears the log. Results are read from
 * the server's recorded requests, the recording list and Robolectric's log, where each tracker's
 * calls and the HTTP uploads leave lines under their tags.
 */
package com.zenravan.cl_h5_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenravan.cl_h5_sdk.bean.JsPayBean;
import com.zenravan.cl_h5_sdk.bean.JsRoleBean;
import com.zenravan.cl_h5_sdk.model.LogModel;
import com.zenravan.cl_h5_sdk.model.TTLogModel;
import com.zenravan.cl_h5_sdk.plugin.CLMainUser;
import com.zenravan.cl_h5_sdk.util.ResourceUtil;
import com.zenravan.cl_h5_sdk.view.LoadingDialog;
import com.zenravan.cl_h5_sdk.web.JsPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private GameServer server;
    private GameActivity activity;
    private JsPlugin bridge;
    /**
     * Filled by the recording plugin in call order, so tests read the first handed action at index
     * 0.
     */
    private final List<Object> handedToPlugin = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = GameRun.startServer();
        activity = GameRun.launch();
        assertTrue(GameRun.waitFor(() -> GameRun.pageLoaded(activity)));
        bridge = (JsPlugin) shadowOf(GameRun.page(activity)).getJavascriptInterface("Android");
        // No page runs under Robolectric: the engine's page-started event is given as it would come.
        pageStarted(shadowOf(GameRun.page(activity)).getLastLoadedUrl());
        // The channel's user plugin, recording what CLMainUser hands on.
        set(CLMainUser.getInstance(), "userPlugin", new H5UserAdapter() {
            @Override
            public void pay(JsPayBean information) {
                handedToPlugin.add(information);
            }

            @Override
            public void submitExtraData(JsRoleBean information) {
                handedToPlugin.add(information);
            }
        });
        // Drops the launch's log lines so every log assertion sees only what the test itself
        // caused.
        ShadowLog.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GameRun.reset();
    }

    private void pageStarted(String url) {
        android.webkit.WebView page = GameRun.page(activity);
        // Calls the client's onPageStarted directly with no favicon, standing in for the engine's
        // event.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
    }

    /**
     * getDeclaredField looks only at the target's runtime class, so the field must be declared
     * there and not in a superclass.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static List<String> logs(String tag, String text) {
        return logs(tag).stream().filter(msg -> msg.contains(text)).collect(Collectors.toList());
    }

    private static boolean logged(String tag, String text) {
        return !logs(tag, text).isEmpty();
    }

    @Test
    public void initDismissesTheLoadingDialog() throws Exception {
        LoadingDialog dialog = new LoadingDialog(activity, ResourceUtil.getStyleId(activity, "LoadingDialog"),
                "加载中...", ResourceUtil.getDrawableId(activity, "ic_dialog_loading"), false);
        dialog.show();
        set(H5GameSdk.getInstance(), "loadingDialog", dialog);
        // The init action must dismiss whatever dialog sits in H5GameSdk's loadingDialog field.
        bridge.MiaoMultually("{\"action\":\"init\"}");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerReportsToEachTracker() throws Exception {
        bridge.MiaoMultually("{\"action\":\"register\",\"obj\":{\"username\":\"player1\"}}");
        // The three tracker lines are checked at once, while the HTTP upload lines are awaited
        // because they appear only after background work.
        assertTrue(logged("AppLog", "register method=mobile success=true"));
        assertTrue(logged("GDTAction", "logAction REGISTER"));
        assertTrue(logged("GismSDK", "onEvent register {success=true, type=mobile}"));
        assertTrue(GameRun.waitFor(() -> logged("http", "--> POST https://click.sdk-host.example/log/tt")));
        assertTrue(GameRun.waitFor(() -> logged("http", "action=register") && logged("http", "username=player1")));
    }

    @Test
    public void aPaidOrderEndsItsPollingWithOnePurchaseReportAndAnUnpaidOneKeepsPolling() throws Exception {
        bridge.MiaoMultually("{\"action\":\"login\",\"obj\":{\"user_id\":42}}");
        // The stored id is what every later order check must carry as user_id.
        assertEquals(42, UserModel.getInstance().getUser_id());
        bridge.MiaoMultually("{\"action\":\"order\",\"obj\":{\"order_id\":\"A100\",\"money\":1200}}");
        bridge.MiaoMultually("{\"action\":\"order\",\"obj\":{\"order_id\":\"B200\",\"money\":300}}");
        // Each order is handed to the plugin as soon as it arrives, in arrival order.
        assertEquals(2, handedToPlugin.size());
        assertEquals("A100", ((JsPayBean) handedToPlugin.get(0)).order_id);
        assertEquals(1200, ((JsPayBean) handedToPlugin.get(0)).money);

        // The first checks come at 10 s and find both orders pending; the user then pays A100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Advancing the looper clock by 10 s fires the first checks. waitFor then lets the
        // background requests reach the server: two checks, one per order.
        assertTrue(GameRun.waitFor(() -> orderChecks().size() == 2));
        server.pay("A100", 1200);
        // Five more seconds bring the next check, which finds A100 paid and triggers the purchase
        // reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(GameRun.waitFor(() -> logged("GDTAction", "onPurchase")));
        // Fifteen more seconds keep B200 polling. The sleep lets the last background requests
        // arrive before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Thread.sleep(300);
        List<Map<String, String>> sent = orderChecks();
        // A100 is checked exactly twice, once pending and once paid, and then never again.
        assertEquals(2, sent.stream().filter(r -> r.get("order_id").equals("A100")).count());
        assertTrue(sent.stream().filter(r -> r.get("order_id").equals("B200")).count() > 2);
        for (Map<String, String> request : sent) {
            assertEquals("42", request.get("user_id"));
            assertEquals(server.sign(request), request.get("sign"));
        }
        // Money 1200 becomes amount 12 here, value 1200 in CNY for the next tracker and 12.0 for
        // the last. Each list holds one entry, so the purchase is reported once per tracker.
        assertEquals(List.of("purchase number=1 currency=¥ success=true amount=12"), logs("AppLog", "purchase"));
        assertEquals(List.of("onPurchase number=1 currency=CNY value=1200 success=true"), logs("GDTAction", "Purchase"));
        assertEquals(List.of("onEvent pay {success=true, amount=12.0}"), logs("GismSDK", "pay"));
        assertTrue(GameRun.waitFor(() -> logged("http", "action=pay") && logged("http", "money=12")));
    }

    private List<Map<String, String>> orderChecks() {
        return server.getRequests().stream().filter(r -> r.get("path").equals("/sdk/order_status"))
                .collect(Collectors.toList());
    }

    @Test
    public void roleEventsReachThePluginWithTheirUpType() {
        bridge.MiaoMultually("{\"action\":\"role_register\",\"obj\":{\"role_id\":\"r1\",\"role_name\":\"hero\"}}");
        bridge.MiaoMultually("{\"action\":\"role_login\",\"obj\":{\"role_id\":\"r1\",\"role_name\":\"hero\",\"server_id\":\"s2\"}}");
        JsRoleBean created = (JsRoleBean) handedToPlugin.get(0);
        JsRoleBean entered = (JsRoleBean) handedToPlugin.get(1);
        assertEquals("createRole", created.upType);
        assertEquals("enterServer", entered.upType);
        assertEquals("hero", entered.role_name);
        assertEquals("s2", entered.server_id);
    }

    @Test
    public void malformedUnknownOrOtherSiteCallsChangeNothing() {
        // A malformed string, an unknown action and a login without obj must each return without
        // throwing and change nothing.
        bridge.MiaoMultually("{not json");
        bridge.MiaoMultually("{\"action\":\"dance\",\"obj\":{\"user_id\":7}}");
        bridge.MiaoMultually("{\"action\":\"login\"}");
        // A page of another site, opened inside the view, gets nothing done through the bridge.
        pageStarted("https://other.example/game.html");
        bridge.MiaoMultually("{\"action\":\"login\",\"obj\":{\"user_id\":7}}");
        bridge.MiaoMultually("{\"action\":\"order\",\"obj\":{\"order_id\":\"C1\"}}");
        // Zero is the user id with no successful login.
        assertEquals(0, UserModel.getInstance().getUser_id());
        assertTrue(handedToPlugin.isEmpty());
    }

    @Test
    public void emptyOrderIdsAreIgnoredAndAtMostTenChecksRun() throws Exception {
        // Twelve calls: index 0 sends an empty order id, and B1 to B11 follow.
        for (int i = 0; i <= 11; i++) {
            bridge.MiaoMultually("{\"action\":\"order\",\"obj\":{\"order_id\":\"" + (i == 0 ? "" : "B" + i) + "\"}}");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The sleep after reaching ten lets any extra check arrive, so the exact count of ten
        // below shows a cap and not a race.
        assertTrue(GameRun.waitFor(() -> orderChecks().size() >= 10));
        Thread.sleep(300);
        List<String> polled = orderChecks().stream().map(r -> r.get("order_id")).collect(Collectors.toList());
        // Ten checks cover B1 to B10: the empty id is never polled and B11, past the cap, is
        // dropped.
        assertEquals(10, polled.size());
        assertFalse(polled.contains(""));
        assertFalse(polled.contains("B11"));
    }

    @Test
    public void logUploadsCarryEveryField() throws Exception {
        new LogModel().upLog(1, "player1");
        assertTrue(GameRun.waitFor(() -> logged("http", "--> POST https://flogs.stats-host.example/log/register")));
        // Entries ending in "=" check only that the field is present, because assertBodyHas
        // matches by prefix.
        String[] device = {"imei=", "imei_2=", "oaid=", "pid=1001", "gd=7", "model=robolectric", "app_version=1.0.0",
                "sdk_version=1.3.2", "time=", "os_version=35", "device_id="};
        assertTrue(GameRun.waitFor(() -> logged("http", "user_name=player1")));
        assertBodyHas(logs("http"), "user_name=player1", device, "action=register", "over_one_min=1");

        // Clears the first upload's lines so the marker search below finds the second body.
        ShadowLog.clear();
        TTLogModel.upTTLog(TTLogModel.ACTION_PAY, "6");
        assertTrue(GameRun.waitFor(() -> logged("http", "--> POST https://click.sdk-host.example/log/tt")));
        assertTrue(GameRun.waitFor(() -> logged("http", "money=6")));
        // No login happened in this test, so the username field is only checked for presence.
        assertBodyHas(logs("http"), "money=6", device, "action=pay", "channel=toutiao", "username=");
    }

    /**
     * Takes the first log line containing the marker as the body and splits it on "&". Each
     * expected field must be the prefix of some pair, so "imei=" matches "imei=…" but not
     * "imei_2=…". findFirst().get() throws if no line has the marker.
     */
    private static void assertBodyHas(List<String> lines, String marker, String[] fields, String... more) {
        String body = lines.stream().filter(line -> line.contains(marker)).findFirst().get();
        List<String> pairs = List.of(body.split("&"));
        for (String field : java.util.stream.Stream.concat(List.of(fields).stream(), List.of(more).stream())
                .collect(Collectors.toList())) {
            assertTrue(field + " in " + body, pairs.stream().anyMatch(pair -> pair.startsWith(field)));
        }
    }
}
