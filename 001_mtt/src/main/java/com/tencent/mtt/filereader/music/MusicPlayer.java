/*
 * Wraps one android.media.MediaPlayer for a single file path and turns its callbacks into
 * ReaderMusicPlayer events. prepare() reads the file's tags and asks the plugin service for its
 * state on a worker thread. Back on the main thread, it then either asks the events object to
 * offer a plugin download or starts asynchronous preparation. downloadPlugin() and
 * useInstalledPlugin() are the two ways back into preparation after that offer. The prepared flag
 * guards the state queries, and the released flag stops any posted step from preparing a released
 * player.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.tbscommonbasemodule.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 播放单个音频文件(android.media.MediaPlayer)，并经播放插件服务检查、下载播放插件。
 * 事件经 IMusicEvent 回调，元数据经 ReaderMusicPlayer.onPlayerInfoReady 送达。
 */
public class MusicPlayer {
    private static final String TAG = "MusicPlayer";
    static final String PLUGIN_NAME = "wonderplayer";
    static final String PLUGIN_FILE = "wonderplayer.zip";

    private final String path;
    private final ReaderMusicPlayer events;
    /**
     * Read once from a string resource and used as a URL prefix: the status request appends
     * "status" and the download appends PLUGIN_FILE.
     */
    private final String serviceUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Starts as empty texts and no cover, so the getters return "" and null until setPlayerInfo
     * replaces it.
     */
    private MusicPlayerInfo info = new MusicPlayerInfo("", "", "", null);
    /**
     * Set only in the prepared callback; before that the position and duration queries return 0,
     * isPlaying returns false, and an error counts as a failed start.
     */
    private boolean prepared = false;
    /**
     * Checked in the main-thread steps, because the worker thread of prepare() or downloadPlugin()
     * can finish after release() has run.
     */
    private boolean released = false;

    public MusicPlayer(Context context, String path, ReaderMusicPlayer events) throws IOException {
        this.path = path;
        this.events = events;
        this.serviceUrl = ResourceUtils.getString("music_player_plugin_service");
        // Any exception from setDataSource leaves the constructor, so the caller gets no player
        // object.
        mediaPlayer.setDataSource(path);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before the callbacks, so listeners that call isPlaying or getDuration from
                // them already get real values.
                prepared = true;
                MusicPlayer.this.events.onPrepareFinished(0, 0);
                MusicPlayer.this.events.onMusicPrepare();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // One media error is reported two ways: before preparation it is a failed start
                // with code -1, and after it a playback error carrying the framework's what and
                // extra.
                if (prepared) {
                    MusicPlayer.this.events.onMusicError(what, extra);
                } else {
                    // 系统播放器初始化失败
                    MusicPlayer.this.events.onPrepareFinished(-1, 0);
                }
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MusicPlayer.this.events.onMusicCompletion();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                MusicPlayer.this.events.onMusicSeekCompletion(mp.getCurrentPosition());
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                MusicPlayer.this.events.onMusicBufferingUpdate(percent);
            }
        });
    }

    /**
     * 后台读取元数据并询问播放插件服务；插件缺失或过旧时请求下载，否则开始准备播放
     */
    public void prepare() {
        // A worker thread, because metadata extraction and the HTTP status request both block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, not the main thread.
                events.onPlayerInfoReady(readInfo());
                final String state = pluginState();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // release() may have run while the worker was busy; then neither the
                        // download offer nor preparation happens.
                        if (released) {
                            return;
                        }
                        if ("missing".equals(state) || "outdated".equals(state)) {
                            // The offered URL is serviceUrl plus PLUGIN_FILE, and the flag is true
                            // only for an outdated plugin; any other reply goes straight to
                            // preparation.
                            events.onNeedDownloadWonderPlayer(PLUGIN_NAME, serviceUrl + PLUGIN_FILE, "outdated".equals(state));
                        } else {
                            startPrepare();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private void startPrepare() {
        if (!released) {
            mediaPlayer.prepareAsync();
        }
    }

    private MusicPlayerInfo readInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            // A file without an embedded picture gets a null cover, and so does a picture that
            // BitmapFactory cannot decode.
            Bitmap cover = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
            return new MusicPlayerInfo(text(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    text(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    text(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE), cover);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, e);
            return new MusicPlayerInfo("", "", "", null);
        } finally {
            // release() has its own try, so a failure there cannot replace the info already being
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    private static String text(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? "" : value;
    }

    /** installed, missing or outdated; a service that can't be reached leaves the system player alone. */
    private String pluginState() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "status").openConnection();
            try (InputStream in = connection.getInputStream()) {
                // Reads one chunk of at most 64 bytes and trims it, so a reply of "missing\n"
                // becomes "missing"; an empty body, where read returns -1, counts as installed.
                byte[] buffer = new byte[64];
                int n = in.read(buffer);
                return n > 0 ? new String(buffer, 0, n, "UTF-8").trim() : "installed";
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            LogUtils.d(TAG, "player plugin service: " + e);
            return "installed";
        }
    }

    /**
     * 下载播放插件：即将开始、开始(总长度)、进度，完成后准备播放
     */
    public void downloadPlugin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                events.onDownloadWillStart();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + PLUGIN_FILE).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        // getContentLength is -1 when the length is unknown; then percent stays 0
                        // for the whole download.
                        int total = connection.getContentLength();
                        events.onDownloadStart(total);
                        byte[] buffer = new byte[8192];
                        int done = 0;
                        int lastPercent = -1;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            done += n;
                            // The long multiply keeps done * 100 from overflowing past about 21
                            // MB; for example, 8192 of 20480 bytes gives 40.
                            int percent = total > 0 ? (int) (done * 100L / total) : 0;
                            // Reports once per new whole percent instead of once per buffer read.
                            if (percent != lastPercent) {
                                events.onDownloadProgress(percent);
                                lastPercent = percent;
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startPrepare();
                        }
                    });
                } catch (IOException e) {
                    LogUtils.e(TAG, e);
                    // A failed download is shown as a failed start with code -1, on the main
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            events.onPrepareFinished(-1, 0);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    /** 使用已安装的旧版插件播放 */
    public void useInstalledPlugin() {
        // Skips the download and goes straight to preparation, unless the player was released.
        startPrepare();
    }

    public void setPlayerInfo(MusicPlayerInfo info) {
        this.info = info;
    }

    public String getArtist() {
        return info.artist;
    }

    public String getAlbum() {
        return info.album;
    }

    public String getTitle() {
        return info.title;
    }

    public Bitmap getAlbumArt() {
        return info.albumArt;
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int milliseconds) {
        mediaPlayer.seekTo(milliseconds);
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        released = true;
        mediaPlayer.release();
    }
}
