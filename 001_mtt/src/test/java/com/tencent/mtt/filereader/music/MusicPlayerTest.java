/*
 * Drives the music reader end to end under Robolectric. Each test opens the three files registered
 * in setUp at some index, waits until the named file plays, then acts through the view's buttons,
 * the seek bar or the main looper clock. It then checks labels, player state, audio focus and the
 * media key hookup. The durations of 200, 90 and 60 seconds make times and percentages come out
 * round. The last test calls the time formatter directly, with no reader open.
 */
package com.tencent.mtt.filereader.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.tbscommonbasemodule.tencent.system.media.receiver.MediaEventManager;
import com.zenravan.cl_h5_sdk.GameRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import pluginserver.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private PluginServer service;
    private MusicRun run;
    private MusicReader reader;

    @Before
    public void setUp() throws Exception {
        // The plugin service starts before any reader exists and is stopped last in tearDown,
        // after the reader is destroyed.
        service = MusicRun.startPluginService();
        run = new MusicRun();
        // Registration order fixes the indexes open takes: 0 is the 200 s file, 1 the 90 s one and
        // 2 the 60 s one.
        run.audio("first song.mp3", 200, "Artist A", "Album A", "Title A");
        run.audio("second.ogg", 90, "Artist B", "Album B", "Title B");
        run.audio("third.mp3", 60, "Artist C", "Album C", "Title C");
    }

    @After
    public void tearDown() {
        // The reader is destroyed before the service is stopped, the reverse of setUp.
        run.close();
        service.stop();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void firstFilePlaysAtOnceWithItsTagsAndTimes() throws Exception {
        reader = run.open(0);
        // The reader's layout must be the first child placed in the reader view.
        assertSame(reader.getContainerLayout(), run.readerView.getChildAt(0));
        run.waitForPlaying("first song");
        MusicView view = reader.musicView;
        // Only the artist label is polled; once it is set, the other tag and time labels are read
        // directly.
        assertTrue(GameRun.waitFor(() -> text(view.artist).equals("Artist A")));
        assertEquals("Album A - Title A", text(view.albumAndTitle));
        assertEquals("00:00", text(view.currentTime));
        // 200 seconds formats as 03:20.
        assertEquals("03:20", text(view.totalTime));
        assertEquals("暂停", text(view.playPause));
    }

    @Test
    public void progressUpdatesFromTheTicks() throws Exception {
        reader = run.open(0);
        run.waitForPlaying("first song");
        // Advancing the main looper clock by 30 s lets the reader's periodic ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(GameRun.waitFor(() -> text(reader.musicView.currentTime).equals("00:30")));
        // The seek bar counts in percent of the duration: 30 of 200 s gives 15.
        assertEquals(15, reader.musicView.seekBar.getProgress());
    }

    @Test
    public void playPauseTogglesAndGivesUpOrAsksForFocus() throws Exception {
        reader = run.open(0);
        run.waitForPlaying("first song");
        AudioManager audio = (AudioManager) run.activity.getSystemService(Context.AUDIO_SERVICE);
        reader.musicView.playPause.performClick();
        assertFalse(reader.player.isPlaying());
        assertEquals("播放", text(reader.musicView.playPause));
        // Pausing gives up audio focus with the reader's own listener and drops the progress
        // timer, so no ticks run while paused.
        assertSame(reader.audioFocusListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertNull(reader.progressTimer);

        // The shadow must be told to grant the next request before the click, so that resuming
        // obtains focus.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        reader.musicView.playPause.performClick();
        assertTrue(reader.player.isPlaying());
        assertEquals("暂停", text(reader.musicView.playPause));
        assertSame(reader.audioFocusListener, shadowOf(audio).getLastAudioFocusRequest().listener);
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() throws Exception {
        // Starting at the last file, next wraps to index 0, previous from 0 wraps back to 2, and
        // previous again goes to 1.
        reader = run.open(2);
        run.waitForPlaying("third");
        reader.musicView.next.performClick();
        run.waitForPlaying("first song");
        reader.musicView.previous.performClick();
        run.waitForPlaying("third");
        reader.musicView.previous.performClick();
        run.waitForPlaying("second");
    }

    @Test
    public void seekMovesThePositionAndTheTimeLabel() throws Exception {
        reader = run.open(0);
        run.waitForPlaying("first song");
        // Setting the progress alone moves nothing, because the reader acts when tracking stops,
        // so the stop callback is called by hand.
        reader.musicView.seekBar.setProgress(50);
        shadowOf(reader.musicView.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(reader.musicView.seekBar);
        // 50 percent of 200 s is 100 s, and the label shows 01:40 before the looper runs.
        assertEquals("01:40", text(reader.musicView.currentTime));
        // The player position is read only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, reader.player.getCurrentPosition() / 1000);
    }

    @Test
    public void completionMovesToTheNextFile() throws Exception {
        reader = run.open(1);
        run.waitForPlaying("second");
        // 91 s of clock is one second past the end of the 90 s file, enough for completion to
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        run.waitForPlaying("third");
    }

    @Test
    public void destroyReleasesThePlayerAndStopsTheTicks() throws Exception {
        reader = run.open(0);
        run.waitForPlaying("first song");
        // The shadow is kept so that the player's state can still be read after destroy.
        ShadowMediaPlayer mediaPlayer = shadowOf(reader.player.mediaPlayer);
        reader.destroy();
        reader = null;
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, mediaPlayer.getState());
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        // After destroy, no handler is left for the next-track key, so dispatch reports the key as
        // unhandled.
        assertFalse(MediaEventManager.getInstance().dispatchMediaKeyEvent(key));
    }

    @Test
    public void timeIsShownAsMinutesAndSecondsOrHours() {
        ReaderMusicPlayer player = new ReaderMusicPlayer();
        // Zero and negative seconds both show 00:00; under an hour gives mm:ss, e.g. 125 s is 2
        // min 5 s, shown as 02:05.
        assertEquals("00:00", player.formatTime(0));
        assertEquals("00:00", player.formatTime(-5));
        assertEquals("02:05", player.formatTime(125));
        assertEquals("59:59", player.formatTime(3599));
        // 3725 s is 1 h 2 min 5 s; 100 hours is capped at 99:59:59.
        assertEquals("01:02:05", player.formatTime(3725));
        assertEquals("99:59:59", player.formatTime(100 * 3600));
        // A leading zero is added to 5, while 10 and -3 come back as they are.
        assertEquals("05", player.padTwoDigits(5));
        assertEquals("10", player.padTwoDigits(10));
        assertEquals("-3", player.padTwoDigits(-3));
    }
}
