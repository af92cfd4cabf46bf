/*
 * Runs the game app under Robolectric with native graphics. It starts the local game server,
 * launches GameActivity and waits for the page to load, then prints the server's requests, the
 * page URL, headers and user agent, the dialog state and the view tree. The tree is printed again
 * after a page-finished event is delivered, and a PNG is saved. The server is stopped in finally,
 * even when the load check throws.
 */
package com.zenravan.cl_h5_sdk;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import gameserver.GameServer;

/** The game app's start, run by GameLauncher (not a test: surefire leaves it out). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        GameServer server = GameRun.startServer();
        try {
            GameActivity activity = GameRun.launch();
            boolean loaded = GameRun.waitFor(() -> GameRun.pageLoaded(activity));
            // Requests are printed before the load check, so they appear even when the page never
            // loaded.
            for (Map<String, String> request : server.getRequests()) {
                System.out.println("game server got: " + request);
            }
            if (!loaded) {
                throw new AssertionError("the page was not loaded");
            }
            android.webkit.WebView page = GameRun.page(activity);
            System.out.println("page loaded: " + shadowOf(page).getLastLoadedUrl());
            System.out.println("headers: " + shadowOf(page).getLastAdditionalHttpHeaders());
            System.out.println("user agent: " + page.getSettings().getUserAgentString());
            // Reports whether Robolectric has recorded any shown dialog at this point.
            System.out.println("loading dialog shown before: " + (ShadowDialog.getShownDialogs().size() > 0));
            System.out.println("screen while the page loads:");
            ScreenPrinter.print(activity.getWindow().getDecorView(), "  ");
            // No page runs under Robolectric: the engine's page-finished event is given as it would come.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            System.out.println("screen once the page has finished:");
            ScreenPrinter.print(activity.getWindow().getDecorView(), "  ");
            // Native graphics mode makes the drawing hold real pixels; FileOutputStream throws if
            // the target directory does not exist.
            ScreenPrinter.save(activity.getWindow().getDecorView(), "target/game-screen.png");
        } finally {
            server.stop();
        }
    }
}
