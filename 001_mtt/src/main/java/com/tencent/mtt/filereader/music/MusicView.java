/*
 * Builds and updates the music player screen but owns no playback. The constructor creates every
 * widget once. showPortrait or showLandscape then arranges them into a fresh root, and getView
 * returns that root, which is null until one of them has run. User actions reach the single
 * MusicViewListener. The setters and the download and prepare callbacks only change texts,
 * progress and visibility.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * 音乐播放界面：封面、歌曲名、艺术家、专辑与标题、进度条与时间、上一首/播放暂停/下一首，
 * 以及插件下载和准备状态。竖屏上下排列，横屏封面在左。
 */
public class MusicView {

    public interface MusicViewListener {
        void onSeek(int percent);

        void onNext();

        void onPrevious();

        void onPlayPause();

        void onDownloadClick();

        void onExtraAction();
    }

    private final Context context;
    /**
     * May be null; clicks and seeks are dropped until setListener is called.
     */
    private MusicViewListener listener;
    private LinearLayout root;
    final ImageView cover;
    final TextView name;
    final TextView artist;
    final TextView albumAndTitle;
    final TextView currentTime;
    final TextView totalTime;
    final SeekBar seekBar;
    final Button previous;
    final Button playPause;
    final Button next;
    final Button extra;
    /**
     * Shared by every download and prepare message, each call replacing the last; it is hidden
     * whenever no message is set.
     */
    final TextView status;
    final Button download;

    public MusicView(Context context) {
        this.context = context;
        cover = new ImageView(context);
        cover.setBackgroundColor(Color.rgb(0x3A, 0x4A, 0x6B));
        name = text(20, Color.BLACK);
        artist = text(14, Color.DKGRAY);
        albumAndTitle = text(14, Color.DKGRAY);
        currentTime = text(12, Color.DKGRAY);
        totalTime = text(12, Color.DKGRAY);
        status = text(14, Color.rgb(0xC6, 0x28, 0x28));
        status.setVisibility(View.GONE);
        seekBar = new SeekBar(context);
        // A 0 to 100 range, so progress and onSeek values are percentages.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // A seek is sent only when the finger lifts, once per drag; setProgress from code
            // never reaches the listener because onProgressChanged does nothing.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onSeek(bar.getProgress());
                }
            }
        });
        previous = button("music_previous");
        playPause = button("music_play");
        next = button("music_next");
        extra = button("music_more");
        // Hidden until onPluginCanceled shows it, and hidden again when a download starts.
        download = button("music_plugin_download");
        download.setVisibility(View.GONE);
    }

    private TextView text(int size, int color) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private Button button(String labelName) {
        Button button = new Button(context);
        button.setText(ResourceUtils.getString(labelName));
        // One listener per button, which picks the action by comparing the clicked view with the
        // fields; those fields are assigned after button() returns, which works because clicks
        // come later.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (v == previous) {
                    listener.onPrevious();
                } else if (v == playPause) {
                    listener.onPlayPause();
                } else if (v == next) {
                    listener.onNext();
                } else if (v == download) {
                    listener.onDownloadClick();
                } else if (v == extra) {
                    listener.onExtraAction();
                }
            }
        });
        return button;
    }

    private static LinearLayout line(Context context, int orientation, View... views) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(Gravity.CENTER);
        for (View view : views) {
            layout.addView(view);
        }
        return layout;
    }

    private LinearLayout infoAndControls() {
        LinearLayout times = line(context, LinearLayout.HORIZONTAL, currentTime, seekBar, totalTime);
        // Zero width with weight 1 lets the seek bar take all the room left between the two time
        // texts.
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return line(context, LinearLayout.VERTICAL, name, artist, albumAndTitle, status, download, times,
                line(context, LinearLayout.HORIZONTAL, previous, playPause, next, extra));
    }

    public void showPortrait() {
        // The cover side is 200 dp in pixels, e.g. 400 px at density 2.0; landscape uses 160 dp.
        int size = (int) (200 * context.getResources().getDisplayMetrics().density);
        cover.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        // Builds a new root on each call, so callers must fetch it again from getView.
        root = line(context, LinearLayout.VERTICAL, cover, infoAndControls());
        root.setBackgroundColor(Color.WHITE);
    }

    public void showLandscape() {
        int size = (int) (160 * context.getResources().getDisplayMetrics().density);
        cover.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        root = line(context, LinearLayout.HORIZONTAL, cover, infoAndControls());
        root.setBackgroundColor(Color.WHITE);
    }

    public ViewGroup getView() {
        return root;
    }

    public void setListener(MusicViewListener listener) {
        this.listener = listener;
    }

    public void setMusicName(String musicName) {
        name.setText(musicName);
    }

    public void setArtist(String text) {
        artist.setText(text);
    }

    public void setAlbumAndTitle(String album, String title) {
        // For example, album "First Album" and title "Morning Light" show as "First Album -
        // Morning Light".
        albumAndTitle.setText(album + " - " + title);
    }

    /** A file with no cover keeps the plain cover square. */
    public void setAlbumArt(Bitmap bitmap) {
        cover.setImageBitmap(bitmap);
    }

    public void setCurrentTime(String time) {
        currentTime.setText(time);
    }

    public void setTotalTime(String time) {
        totalTime.setText(time);
    }

    public void setProgress(int percent) {
        seekBar.setProgress(percent);
    }

    public void setPaused(boolean paused) {
        // The label names what a press will do: a paused player shows the play label.
        playPause.setText(ResourceUtils.getString(paused ? "music_play" : "music_pause"));
    }

    private void showStatus(String text) {
        status.setText(text);
        // null hides the line, and any text shows it.
        status.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void onDownloadWillStart() {
        // The download button goes away once a download is under way.
        download.setVisibility(View.GONE);
        showStatus(ResourceUtils.getString("music_plugin_will_download"));
    }

    public void onDownloadStart(int totalLength) {
        // Shows the length in whole KB, e.g. 204800 bytes as 200; an unknown length of -1 gives 0.
        showStatus(ResourceUtils.formatString("music_plugin_download_start", totalLength / 1024));
    }

    public void onDownloadProgress(int percent) {
        showStatus(ResourceUtils.formatString("music_plugin_download_progress", percent));
    }

    /** 0 is a ready player; any other value is a failed one. */
    public void onPrepareFinished(int what) {
        showStatus(what == 0 ? null : ResourceUtils.getString("music_prepare_failed"));
    }

    public void onMusicPrepared() {
        // Clears any download or failure message.
        showStatus(null);
    }

    public void onPluginCanceled(String url) {
        showStatus(ResourceUtils.getString("music_plugin_not_installed"));
        // Shows the not-installed message and makes the download button visible again.
        download.setVisibility(View.VISIBLE);
    }
}
