/*
 * Robolectric tests of how the music reader reacts to outside events. These cover media keys and
 * the media-button broadcast, phone calls, headset unplugging and audio focus, missing or
 * unreadable files, playback errors, and the plugin prompts. Each test gets its own plugin service
 * and two registered files, opens a reader through the run helper, and closes everything
 * afterwards. Background work is awaited with waitFor, while the main looper is advanced by hand.
 * So posted steps, broadcasts and timed gaps take effect only when a test idles it.
 */
package com.tencent.mtt.filereader.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tbscommonbasemodule.tencent.system.media.receiver.MediaEventManager;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.CommonDialog;
import com.zenravan.cl_h5_sdk.GameRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pluginserver.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class MusicEventsTest {
    private PluginServer service;
    private MusicRun run;
    private MusicReader reader;

    @Before
    public void setUp() throws Exception {
        // A new service for each test, stopped in tearDown after the run is closed.
        service = MusicRun.startPluginService();
        run = new MusicRun();
        run.audio("one.mp3", 100, "A", "B", "C");
        run.audio("two.mp3", 100, "A", "B", "C");
    }

    @After
    public void tearDown() {
        run.close();
        service.stop();
    }

    private void openPlaying(int index) throws Exception {
        reader = run.open(index);
        // Waits for the track name that matches the index: "one" for 0, "two" for 1.
        run.waitForPlaying(index == 0 ? "one" : "two");
    }

    private boolean playing() {
        return reader.player.isPlaying();
    }

    private static String message(Dialog dialog) {
        return findText(dialog.getWindow().getDecorView());
    }

    private static String findText(View view) {
        // Depth-first search for the first non-empty TextView that is not a Button; in a
        // CommonDialog this is the message, which comes before the button bar.
        if (view instanceof TextView && !(view instanceof android.widget.Button) && ((TextView) view).length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = findText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static KeyEvent key(int code) {
        // A down event with repeat count 0, which the manager forwards.
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    @Test
    public void mediaKeysToggleAndMoveThenPauseForHalfASecond() throws Exception {
        openPlaying(0);
        MediaEventManager keys = MediaEventManager.getInstance();
        // HEADSETHOOK with an event: the event's own key decides.
        assertTrue(reader.onMediaKeyEvent(KeyEvent.KEYCODE_HEADSETHOOK, key(KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertFalse(playing());
        // This key is reported handled right after the pause, yet the track stays on "one"; the
        // test waits 500 ms of looper time before each later key.
        assertTrue(keys.dispatchMediaKeyEvent(key(KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals("one", reader.musicView.name.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(keys.dispatchMediaKeyEvent(key(KeyEvent.KEYCODE_MEDIA_NEXT)));
        run.waitForPlaying("two");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(keys.dispatchMediaKeyEvent(key(KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        run.waitForPlaying("one");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(keys.dispatchMediaKeyEvent(key(KeyEvent.KEYCODE_HEADSETHOOK)));
        assertFalse(playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No listener claims a volume key, so dispatch returns false.
        assertFalse(keys.dispatchMediaKeyEvent(key(KeyEvent.KEYCODE_VOLUME_UP)));

        // The MEDIA_BUTTON broadcast takes the same keys.
        run.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, key(KeyEvent.KEYCODE_MEDIA_PLAY)));
        // Delivers the broadcast to the manager's receiver, which passes it on to the reader.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing());

        // A key held for 0.6 s acts once: its repeat and its release are not handed on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        KeyEvent held = key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(keys.dispatchMediaKeyEvent(held));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        keys.dispatchMediaKeyEvent(KeyEvent.changeTimeRepeat(held, 550, 1));
        keys.dispatchMediaKeyEvent(KeyEvent.changeAction(held, KeyEvent.ACTION_UP));
        assertFalse(playing());
    }

    @Test
    public void callsPauseAndResumeOnlyWhatTheyPaused() throws Exception {
        openPlaying(0);
        // The broadcast carries no extras; the call state is set on the shadow telephony service
        // before each send.
        TelephonyManager phone = (TelephonyManager) run.activity.getSystemService(Context.TELEPHONY_SERVICE);
        Intent phoneState = new Intent("android.intent.action.PHONE_STATE");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        run.activity.sendBroadcast(phoneState);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        run.activity.sendBroadcast(phoneState);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing());

        // Paused by the user, a call's end leaves it paused.
        reader.onPlayPause();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        run.activity.sendBroadcast(phoneState);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        run.activity.sendBroadcast(phoneState);
        // A single idle delivers both broadcasts, in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
    }

    @Test
    public void headsetUnplugAndFocusLossPauseAndGainResumes() throws Exception {
        openPlaying(0);
        // A state of 1 is a plugged headset and leaves playback running; a state of 0 pauses it.
        run.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing());
        run.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());

        // Focus changes are driven by calling the reader's listener directly; a gain after the
        // unplug pause resumes playback.
        reader.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
        reader.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing());
        reader.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A permanent loss pauses even right after a gain.
        reader.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playing());
    }

    @Test
    public void missingOrUnplayableFilesShowTheirErrors() throws Exception {
        // Points the first file at a path in the cache dir that does not exist, then opens it.
        run.files.get(0).filePath = run.activity.getCacheDir() + "/gone.mp3";
        reader = run.open(0);
        Dialog missing = ShadowDialog.getLatestDialog();
        assertEquals(ResourceUtils.getString("reader_file_error"), message(missing));
        // No player is made for a missing file.
        assertNull(reader.player);
        assertFalse(shadowOf(missing).isCancelable());
        // Id 100 is the dialog's first button.
        missing.findViewById(100).performClick();
        assertFalse(missing.isShowing());
        reader.destroy();

        // A file the media framework doesn't know: the player can't be started.
        java.io.File odd = new java.io.File(run.activity.getCacheDir(), "odd.mp3");
        // An empty file exists but holds no audio.
        assertTrue(odd.createNewFile());
        run.files.get(1).filePath = odd.getPath();
        reader = run.open(1);
        assertEquals(ResourceUtils.getString("music_play_init_player_failed"), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void playErrorsMoveOnOnceAndTheLastFileShowsTheError() throws Exception {
        openPlaying(0);
        // On the first file, an error moves on to the second without a dialog.
        reader.onMusicError(1, -1004);
        run.waitForPlaying("two");
        assertNull(ShadowDialog.getLatestDialog());
        // On the last file the error path shows the error, and a repeated error adds nothing.
        reader.onPrepareFinished(-1, 0);
        reader.onMusicError(1, -1004);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(ResourceUtils.getString("reader_file_error"), message(ShadowDialog.getLatestDialog()));
        assertEquals("two", reader.musicView.name.getText().toString());
    }

    @Test
    public void missingPluginIsDownloadedThenThePlayerPrepares() throws Exception {
        // The service answers "missing", so the reader offers a download instead of preparing.
        service.setState("missing");
        reader = run.open(0);
        // waitFor is needed because the prompt appears only after the worker thread's status
        // request posts back.
        assertTrue(GameRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
        CommonDialog prompt = (CommonDialog) ShadowDialog.getLatestDialog();
        // The prompt text is the reader_plugin_load_ask format filled with the plugin name and the
        // download URL.
        assertEquals(ResourceUtils.formatString("reader_plugin_load_ask", MusicPlayer.PLUGIN_NAME,
                ResourceUtils.getString("music_player_plugin_service") + MusicPlayer.PLUGIN_FILE), message(prompt));
        assertFalse(shadowOf(prompt).isCancelableOnTouchOutside());
        List<String> shown = new ArrayList<>();
        // Records each status text in order, so the download steps can be checked afterwards.
        reader.musicView.status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                shown.add(text.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        // Button 100 accepts the download.
        prompt.findViewById(100).performClick();
        assertFalse(prompt.isShowing());
        run.waitForPlaying("one");
        assertEquals(View.GONE, reader.musicView.status.getVisibility());
        // The first two recorded texts are the will-download text and the start text with
        // PLUGIN_SIZE / 1024 KB.
        assertEquals(List.of("播放插件即将开始下载", "播放插件下载中 0% (" + PluginServer.PLUGIN_SIZE / 1024 + "KB)"),
                shown.subList(0, 2));
        // The 100 percent text was shown at some point during the download.
        assertTrue(shown.contains("播放插件下载中 100%"));
    }

    @Test
    public void declinedPromptsUseTheInstalledPluginOrTellTheView() throws Exception {
        // An outdated plugin brings an update prompt; button 101 declines it, and preparation goes
        // on without a download.
        service.setState("outdated");
        reader = run.open(0);
        assertTrue(GameRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
        CommonDialog update = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(update).startsWith("播放插件wonderplayer有新版本"));
        update.findViewById(101).performClick();
        run.waitForPlaying("one");
        reader.destroy();

        service.setState("missing");
        // Clears the earlier prompt, so the wait below sees only the new dialog.
        ShadowDialog.reset();
        reader = run.open(1);
        assertTrue(GameRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
        CommonDialog load = (CommonDialog) ShadowDialog.getLatestDialog();
        // Back on the missing-plugin prompt counts as declining: the view shows the not-installed
        // state and nothing plays.
        load.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK));
        assertEquals("未安装播放插件", reader.musicView.status.getText().toString());
        assertEquals(View.VISIBLE, reader.musicView.download.getVisibility());
        assertFalse(reader.player.isPlaying());
    }
}
