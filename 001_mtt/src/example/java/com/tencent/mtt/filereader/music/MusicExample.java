package com.tencent.mtt.filereader.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.tbscommonbasemodule.tencent.system.media.receiver.MediaEventManager;
import com.zenravan.cl_h5_sdk.GameRun;
import com.zenravan.cl_h5_sdk.ScreenPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pluginserver.PluginServer;

/**
 * The file reader's part, run by GameLauncher with -Dstart=this class (not a test): it opens a list
 * of audio files in the music player and drives it as a user and the system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicExample {
    private MusicReader reader;

    private void show(String step) {
        shadowOf(Looper.getMainLooper()).idle();
        MusicView view = reader.musicView;
        System.out.println(step + ": " + view.name.getText() + " | " + view.artist.getText() + " | "
                + view.albumAndTitle.getText() + " | " + view.currentTime.getText() + " / " + view.totalTime.getText()
                + " | progress " + view.seekBar.getProgress() + "% | button " + view.playPause.getText()
                + " | playing " + (reader.player != null && reader.player.isPlaying())
                + (view.status.getVisibility() == 0 ? " | " + view.status.getText() : ""));
    }

    private void showDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog shown:");
        ScreenPrinter.print(dialog.getWindow().getDecorView(), "  ");
    }

    @Test
    public void run() throws Exception {
        PluginServer service = MusicRun.startPluginService();
        try {
            MusicRun run = new MusicRun();
            run.audio("Morning Light.mp3", 245, "The Example Band", "First Album", "Morning Light");
            run.audio("Evening Rain.ogg", 190, "The Example Band", "First Album", "Evening Rain");
            reader = run.open(0);
            GameRun.waitFor(() -> run.playing("Morning Light") && reader.musicView.artist.length() > 0);
            show("opened");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            GameRun.waitFor(() -> reader.musicView.currentTime.getText().toString().equals("01:01"));
            show("after 61 s");
            System.out.println("player screen:");
            ScreenPrinter.print(run.activity.getWindow().getDecorView(), "  ");
            ScreenPrinter.save(run.activity.getWindow().getDecorView(), "target/music-screen.png");

            reader.musicView.playPause.performClick();
            show("play/pause clicked");
            MediaEventManager.getInstance().dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            show("media key play/pause");
            reader.musicView.seekBar.setProgress(50);
            shadowOf(reader.musicView.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(reader.musicView.seekBar);
            show("seek to 50%");

            TelephonyManager phone = (TelephonyManager) run.activity.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
            run.activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
            show("a call rings");
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            run.activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
            show("the call ended");
            run.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
            show("headset unplugged");

            reader.musicView.next.performClick();
            GameRun.waitFor(() -> run.playing("Evening Rain"));
            show("next");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(191));
            GameRun.waitFor(() -> run.playing("Morning Light"));
            show("completed, wrapped around");
            reader.destroy();

            service.setState("missing");
            reader = run.open(1);
            GameRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            showDialog();
            ShadowDialog.getLatestDialog().findViewById(100).performClick();
            GameRun.waitFor(() -> run.playing("Evening Rain"));
            show("player plugin downloaded");
            reader.destroy();

            run.files.get(0).filePath = run.activity.getCacheDir() + "/removed.mp3";
            reader = run.open(0);
            showDialog();
            reader.destroy();
        } finally {
            service.stop();
        }
    }
}
