/*
 * Drives the music reader end to end under Robolectric. It starts the plugin service, registers
 * two audio files, opens the first and waits until it plays with its artist shown. It then
 * advances the main looper 61 s and waits for the elapsed-time text. After that it sends the
 * play/pause key through the media event manager and prints whether the player still plays.
 * Finally it prints and saves the screen, destroys the reader and stops the service.
 */
package com.tencent.mtt.filereader.music;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.tbscommonbasemodule.tencent.system.media.receiver.MediaEventManager;
import com.zenravan.cl_h5_sdk.GameRun;
import com.zenravan.cl_h5_sdk.ScreenPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import pluginserver.PluginServer;

/**
 * The file reader's part, run by GameLauncher with -Dstart=this class (not a test): it opens two
 * audio files in the music player, lets it play and forwards a media key.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicExample {

    @Test
    public void run() throws Exception {
        PluginServer service = MusicRun.startPluginService();
        try {
            MusicRun run = new MusicRun();
            run.audio("Morning Light.mp3", 245, "The Example Band", "First Album", "Morning Light");
            run.audio("Evening Rain.ogg", 190, "The Example Band", "First Album", "Evening Rain");
            MusicReader reader = run.open(0);
            GameRun.waitFor(() -> run.playing("Morning Light") && reader.musicView.artist.length() > 0);
            // Advances only the main looper's clock; the reader's time text follows it, so 61 s
            // reads as 01:01.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            GameRun.waitFor(() -> reader.musicView.currentTime.getText().toString().equals("01:01"));
            // This is a down event with repeat count 0, so the manager hands it to every
            // registered listener, as the foreground key path would.
            MediaEventManager.getInstance().dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("after 61 s and the play/pause key: playing " + reader.player.isPlaying());
            System.out.println("player screen:");
            ScreenPrinter.print(run.activity.getWindow().getDecorView(), "  ");
            ScreenPrinter.save(run.activity.getWindow().getDecorView(), "target/music-screen.png");
            reader.destroy();
        } finally {
            // Runs even when a wait or a print fails, so the service never outlives the run.
            service.stop();
        }
    }
}
