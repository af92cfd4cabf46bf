/*
 * Sets up a Robolectric activity holding a file reader view, fakes audio files for the shadow
 * media player and metadata retriever, and opens a music reader on them. Tests call audio for each
 * file, then open with a start index, then waitForPlaying, and close at the end. playing and close
 * work on the reader from the latest open.
 */
package com.tencent.mtt.filereader.music;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

import com.zenravan.cl_h5_sdk.GameRun;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import pluginserver.PluginServer;

/** Test helper: the file reader's part, opening a list of audio files in the music player. */
public class MusicRun {
    /**
     * A fully set-up activity, so the view and the reader get a live context.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FileReaderView readerView = new FileReaderView(activity);
    /**
     * Files in the order audio added them; the index given to open points into this list.
     */
    public final ArrayList<FSFileInfo> files = new ArrayList<>();

    public MusicRun() {
        activity.setContentView(readerView);
    }

    public static PluginServer startPluginService() throws Exception {
        // The caller owns the returned server and must stop it.
        return new PluginServer(ResourceUtils.getString("music_player_plugin_service"));
    }

    /** An audio file of this many seconds, with its tags, as the media framework would read them. */
    public String audio(String name, int seconds, String artist, String album, String title) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real file of 1024 zero bytes, so that the path exists on disk; the shadow
            // registrations below supply its duration and tags.
            out.write(new byte[1024]);
        }
        String path = file.getAbsolutePath();
        // Duration in milliseconds with no preparation delay, e.g. 200 s becomes 200000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        files.add(new FSFileInfo(path));
        return path;
    }

    public MusicReader reader;

    public MusicReader open(int startIndex) {
        // Kept in the field so that playing and close act on it; a second open replaces it without
        // destroying the first.
        reader = new MusicReader(activity, readerView, files, startIndex);
        return reader;
    }

    public boolean playing(String name) {
        // A player must exist and be running, and the name label must match; the tests pass the
        // file name without its extension.
        return reader.player != null && reader.player.isPlaying() && reader.musicView.name.getText().toString().equals(name);
    }

    public void waitForPlaying(String name) throws Exception {
        // Fails with the expected name as its message when the wait gives up.
        assertTrue(name, GameRun.waitFor(() -> playing(name)));
    }

    public void close() {
        // Does nothing when open was never called.
        if (reader != null) {
            reader.destroy();
        }
    }
}
