/*
 * Plays a list of local audio files inside a reader view. It opens the file at currentIndex,
 * builds a MusicPlayer for it, asks for audio focus, and fills a MusicView with the name, artist,
 * album, cover, times and a 0–100 progress value. Player callbacks become Messages on a
 * main-looper Handler, which drops them while the released flag is set. A Timer posts a progress
 * message every 250 ms while a track is active. Media keys, phone-state and headset broadcasts and
 * audio-focus changes all lead into the same play, pause, next and previous paths. context and
 * containerLayout must be set before initView runs, and fileList must be set before
 * playCurrentTrack has anything to open.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tbscommonbasemodule.tencent.common.utils.FileUtils;
import com.tbscommonbasemodule.tencent.common.utils.LogUtils;
import com.tbscommonbasemodule.tencent.system.media.receiver.MediaEventListener;
import com.tbscommonbasemodule.tencent.system.media.receiver.MediaEventManager;
import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.basemodule.device.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.CommonDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;
import com.tencent.mtt.video.browser.export.player.IMusicEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ReaderMusicPlayer - 音乐播放器主控制器，是MusicReader文档的核心播放组件。
 *
 * <p>职责：</p>
 * <ul>
 *   <li>管理音频播放生命周期（创建、播放、暂停、释放）</li>
 *   <li>处理音频焦点请求和变化（AUDIOFOCUS_GAIN/LOSS/LOSS_TRANSIENT）</li>
 *   <li>管理播放列表（上一曲、下一曲）和进度控制（拖拽SeekBar）</li>
 *   <li>更新UI界面（进度、时间、专辑封面、播放/暂停按钮状态）</li>
 *   <li>处理媒体按钮事件（耳机线控、蓝牙遥控器）</li>
 *   <li>处理来电中断和耳机插拔</li>
 * </ul>
 *
 * <p>实现了三个接口：</p>
 * <ul>
 *   <li>{@link com.tbscommonbasemodule.tencent.system.media.receiver.MediaEventListener} - 媒体按钮及广播事件处理</li>
 *   <li>{@link MusicView.MusicViewListener} - 音乐UI控件事件处理</li>
 *   <li>{@link IMusicEvent} - 播放器事件回调（准备完成、下载进度、完成、错误等）</li>
 * </ul>
 */
public class ReaderMusicPlayer implements MediaEventListener, MusicView.MusicViewListener, IMusicEvent {
    /** 音乐UI容器布局 */
    protected FrameLayout containerLayout = null;
    /** Android上下文 */
    protected Context context = null;
    /** 播放器实例（封装了播放能力和元数据） */
    protected MusicPlayer player = null;
    /** 文件阅读器视图引用（用于显示错误对话框） */
    protected FileReaderView fileReaderView = null;

    /** 进度更新定时器（250ms周期更新进度条和时间显示） */
    protected Timer progressTimer = null;
    /** Android音频服务（用于音频焦点管理） */
    private AudioManager audioManager = null;

    /** 当前播放文件在文件列表中的索引 */
    protected int currentIndex = 0;
    /** 音频文件列表 */
    protected ArrayList<FSFileInfo> fileList = null;
    /** 音乐UI控制器 */
    protected MusicView musicView = null;

    /** 消息：更新进度 */
    private final int msgUpdateProgress = 1;
    /** 消息：下载开始 */
    private final int msgDownloadStart = 2;
    /** 消息：下载进度 */
    private final int msgDownloadProgress = 3;
    /** 消息：准备完成 */
    private final int msgPrepareFinished = 4;
    /** 消息：即将开始下载 */
    private final int msgDownloadWillStart = 5;
    /** 消息：播放器信息准备就绪 */
    private final int msgMusicPrepared = 6;
    /** 消息：重新启用媒体按钮 */
    private final int msgReenableKeys = 7;

    /** 是否自动播放（准备完成后开始播放） */
    private boolean autoPlay = true;
    private boolean audioFocusHeld = false;
    /** 因来电而暂停的标记（来电挂断后自动恢复播放） */
    private boolean pausedByCall = false;
    /** 当前播放文件的完整路径 */
    private String currentFilePath = null;
    /** 当前播放出错标记，防止错误后重复触发播放完成处理 */
    private boolean errorOccurred = false;
    /** 是否正在等待UI更新（播放器信息到达前由于播放器未就绪） */
    private boolean pendingUiUpdate = false;
    /** 媒体按钮事件是否启用（debounce机制，防止快速重复按键） */
    private boolean mediaKeyEnabled = true;
    /** 播放器和资源是否已释放（释放后忽略消息） */
    private boolean released = false;

    /**
     * 主线程消息处理器，处理来自播放器回调的各种UI更新消息。
     *
     * <p>处理消息类型：</p>
     * <ul>
     *   <li>msgUpdateProgress(1) - 更新进度UI（由progressTimer每250ms触发）</li>
     *   <li>msgDownloadStart(2) - 插件开始下载</li>
     *   <li>msgDownloadProgress(3) - 下载进度更新</li>
     *   <li>msgPrepareFinished(4) - 播放器准备完成，通知UI</li>
     *   <li>msgDownloadWillStart(5) - 插件即将开始下载</li>
     *   <li>msgMusicPrepared(6) - MusicPlayerInfo到达，传递元数据</li>
     *   <li>msgReenableKeys(7) - 重新启用媒体按钮事件</li>
     * </ul>
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages still queued when releasePlayer ran, such as a late progress tick or a
            // player-info message for the old track, are dropped here. openCurrentFile clears the
            // flag once the next file is known to exist.
            if (released)
                return;
            switch (msg.what) {
            case msgUpdateProgress:
                updateProgressUi();
                break;
            case msgDownloadStart: {
                // 下载开始，通知UI显示下载UI
                int totolLen = msg.arg1;
                if (musicView != null) {
                    musicView.onDownloadStart(totolLen);
                }
            }
                break;
            case msgDownloadProgress: {
                // 下载进度更新，通知UI显示百分比
                int percent = msg.arg1;
                if (musicView != null) {
                    musicView.onDownloadProgress(percent);
                }
            }
                break;
            case msgPrepareFinished: {
                // 播放器准备完成，通知UI
                int what = msg.arg1;
                if (musicView != null) {
                    musicView.onPrepareFinished(what);
                }
            }
                break;
            case msgDownloadWillStart:
                // 插件即将开始下载，显示下载界面
                if (musicView != null) {
                    musicView.onDownloadWillStart();
                }
                break;
            case msgMusicPrepared: {
                // MusicPlayerInfo到达后，更新用户界面
                MusicPlayerInfo info = (MusicPlayerInfo) msg.obj;
                // The info is stored on the player first, so the getters used below and in
                // onMusicPrepare read from it.
                if (player != null) {
                    player.setPlayerInfo(info);
                }
                // onMusicPrepare sets pendingUiUpdate. If the info arrives before preparation,
                // only the player is updated and onMusicPrepare later reads the getters. If it
                // arrives after, the view is refreshed here once and the flag is cleared.
                if (pendingUiUpdate) {
                    if (musicView != null && player != null) {
                        musicView.setArtist(player.getArtist());
                        musicView.setAlbumAndTitle(player.getAlbum(), player.getTitle());
                        Bitmap albumArt = player.getAlbumArt();
                        musicView.setAlbumArt(albumArt);
                    }
                    pendingUiUpdate = false;
                }
            }
                break;
            case msgReenableKeys:
                // Sent 500 ms after a key was accepted, so media keys are ignored during that
                // window.
                mediaKeyEnabled = true;
                break;
            }
        }
    };

    /**
     * Fields start null here; subclasses are expected to assign context, containerLayout, fileList
     * and fileReaderView.
     */
    public ReaderMusicPlayer() {

    }

    /**
     * Hook that runs at the end of playCurrentTrack, even if openCurrentFile returned without
     * creating a player. It is empty here so subclasses can override it.
     */
    protected void onTrackChanged() {

    }

    /**
     * 播放器信息准备就绪回调。
     * 通过消息处理器在主线程中处理，更新用户界面。
     */
    public void onPlayerInfoReady(MusicPlayerInfo musicPlayerInfo) {
        // May be called off the main thread, so the info is handed to the handler as msg.obj and
        // applied on the main looper.
        Message msg = new Message();
        msg.what = msgMusicPrepared;
        msg.obj = musicPlayerInfo;
        handler.sendMessage(msg);
    }

    /**
     * 初始化播放器UI。创建MusicView、注册事件监听器、添加到容器布局。
     * 横屏时使用landscape模式，竖屏时使用portrait模式。
     */
    protected void initView() {
        // requestAudioFocus and abandonAudioFocus do nothing until this assignment has run.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 获取媒体按钮事件回调
        MediaEventManager.getInstance().addListener(this);
        // The listener added above is removed again in destroy.
        musicView = new MusicView(context);
        // 横屏/竖屏不同布局
        if (DeviceUtils.getScreenWidth(context) > DeviceUtils
                .getScreenHeight(context)) {
            musicView.showLandscape();
        } else {
            musicView.showPortrait();
        }
        musicView.setListener(this);
        ViewGroup view = musicView.getView();
        if (view != null) {
            containerLayout.addView(view);
        }
    }

    /**
     * 读取播放列表大小，结果未被使用。
     */
    private void ensurePlaylistLoaded() {
        if (fileList == null) {
            return;
        }
        int cout = fileList.size();
    }

    /**
     * 停止进度更新定时器。
     */
    private void stopProgressTimer() {
        // A cancelled Timer cannot schedule again, so the field is set to null and
        // startProgressTimer always builds a new one.
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * 启动进度更新定时器，每250ms触发一次进度UI更新。
     */
    private void startProgressTimer() {
        // Stopping first keeps a single timer alive; two timers would both post ticks at 250 ms
        // each.
        stopProgressTimer();
        progressTimer = new Timer();
        try {
            // 每250毫秒发送一次更新进度的消息
            progressTimer.schedule(new ProgressTimerTask(), 250, 250);
        } catch (Error e) {
            // Only Errors are caught. After one, the field is cleared, so the view keeps its last
            // times until the next start.
            LogUtils.e("ReaderMusicLoader", e);
            progressTimer = null;
            System.gc();
        }
    }

    /**
     * 定时任务，每250ms向消息处理器发送updateProgress消息。
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // run executes on the Timer's own thread, so it only posts msgUpdateProgress and
            // leaves view work to the main-thread handler.
            Message msg = new Message();
            msg.what = msgUpdateProgress;
            handler.sendMessage(msg);
        }
    }

    /**
     * 更新进度UI：更新当前时间、总时间、进度条位置。
     */
    private void updateProgressUi() {
        if (this.musicView != null && player != null) {
            // Milliseconds are cut to whole seconds before the percentage is taken. For example,
            // 95,500 ms of 240,000 ms gives 95 s of 240 s, shown as "01:35" and "04:00". The bar
            // gets 95*100/240 = 39. The totalSec <= 0 branch avoids dividing by zero while the
            // duration is still unknown.
            int currentSec = player.getCurrentPosition() / 1000;
            int totalSec = player.getDuration() / 1000;
            this.musicView.setCurrentTime(formatTime(currentSec));
            this.musicView.setTotalTime(formatTime(totalSec));
            if (totalSec <= 0) {
                setSeekBarProgress(0);
            } else {
                setSeekBarProgress(currentSec * 100 / totalSec);
            }
        }
    }

    /**
     * 设置进度条进度。
     */
    protected void setSeekBarProgress(int currentPositionPercent) {
        if (this.musicView != null) {
            this.musicView.setProgress(currentPositionPercent);
        }
    }

    /**
     * 打开当前索引处的音频文件并开始播放流程。
     * 检查文件存在性，创建MusicPlayer，请求音频焦点。
     */
    private void openCurrentFile() {
        ensurePlaylistLoaded();
        if (fileList != null && fileList.size() > 0) {
            // Only an index past the end is pulled back to the last entry. For example, 5 in a
            // 3-file list becomes 2.
            if (currentIndex > fileList.size() - 1) {
                currentIndex = fileList.size() - 1;
            }
            FSFileInfo fileInfo = fileList.get(currentIndex);
            // A null entry returns without a player or a dialog. released stays true from
            // releasePlayer, so the handler keeps ignoring messages.
            if (fileInfo == null || fileInfo.filePath == null) {
                return;
            }
            File file = new File(fileInfo.filePath);
            // A missing file gets a dialog with cancelable false and leaves no player.
            if (!file.exists()) {
                showErrorDialog(false, ResourceUtils.getString("reader_file_error"));
                return;
            }
            // Cleared before the new player exists, so its callbacks can reach the handler again.
            released = false;
            try {
                currentFilePath = fileInfo.filePath;
                // this is passed as the listener for the IMusicEvent methods below.
                player = new MusicPlayer(context, fileInfo.filePath, this);
                player.prepare();
                // 请求焦点
                requestAudioFocus();
            } catch (Exception e) {
                e.printStackTrace();
                // Any Exception from building or preparing the player gives a cancelable error
                // dialog instead of propagating.
                showErrorDialog(true, ResourceUtils.getString("music_play_init_player_failed"));
            }
        }
    }

    /**
     * 释放播放器资源和音频焦点。标记为已释放、放弃音频焦点、释放播放器。
     */
    private void releasePlayer() {
        // released is set before anything is freed, so progress or info messages already queued
        // for the old track are ignored. Clearing pendingUiUpdate stops old metadata from being
        // pushed into the view.
        pendingUiUpdate = false;
        released = true;

        abandonAudioFocus();
        audioManager.abandonAudioFocus(audioFocusListener);

        if (player != null) {
            player.release();
            // Setting the field to null makes onPlayPause, onSeek and the focus handlers treat the
            // player as absent until openCurrentFile creates the next one.
            player = null;
        }
    }

    // 放弃音频焦点
    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

    }

    private boolean requestAudioFocus() {
        if (audioManager != null) {
            // Asks for lasting focus on the music stream. Later changes arrive at
            // audioFocusListener.
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            LogUtils.d("ReaderMusicLoader", "requestFocus result :" + result);
            // Returns true only when the request is granted. The callers shown ignore the value.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 播放当前索引处的音频。先停止当前播放，释放老播放器，创建新播放器。
     */
    protected void playCurrentTrack() {
        // 重置错误状态
        errorOccurred = false;
        // The order is: stop ticks, free the old player and its focus, open the file at
        // currentIndex, then run the subclass hook.
        stopProgressTimer();
        releasePlayer();
        openCurrentFile();
        onTrackChanged();
    }

    /**
     * 音频焦点丧失或耳机拔出时暂停播放。更新UI为暂停状态，停止进度定时器。
     */
    private void pauseOnFocusLoss() {
        // Acts only while music is playing. It does not set pausedByCall, so a later call ending
        // will not resume this pause.
        if (player != null && player.isPlaying()) {
            musicView.setPaused(true);
            player.pause();
            stopProgressTimer();
        }
    }

    /**
     * 来电时暂停播放。与 pauseOnFocusLoss 不同，设置了 pausedByCall 标记，
     * 以便来电挂断后由 resumeAfterCall() 恢复。
     */
    private void pauseForCall() {
        // The flag is set only when this call actually paused playback. Music the user had already
        // paused therefore stays paused after the call.
        if (player != null && player.isPlaying()) {
            musicView.setPaused(true);
            player.pause();
            stopProgressTimer();
            pausedByCall = true;
        }
    }

    /**
     * 获得音频焦点后恢复播放。更新UI为播放状态，启动进度定时器。
     */
    private void resumeOnFocusGain() {
        // Starts playback whenever a player exists. No flag records whether music was playing when
        // focus was lost.
        if (player != null) {
            musicView.setPaused(false);
            player.play();
            startProgressTimer();
        }
    }

    /**
     * 来电挂断后恢复播放。仅当之前因来电而暂停时才恢复。
     * 收到 CALL_STATE_IDLE 时调用，之后总是重置 pausedByCall 标记。
     */
    private void resumeAfterCall() {
        // Resumes only a pause made by pauseForCall.
        if (player != null && pausedByCall) {
            musicView.setPaused(false);
            player.play();
            startProgressTimer();
        }
        // Cleared in every case, so a second idle broadcast cannot resume again.
        pausedByCall = false;
    }

    /**
     * 显示错误对话框，出现播放错误时向用户提示。
     */
    private void showErrorDialog(final boolean cancelable, String errStr) {
        // Any exception while building or showing the dialog, including one from a null
        // fileReaderView, is caught and discarded.
        try {

            DialogBuilder builder = new DialogBuilder();

            builder.addButton(ResourceUtils.getString("ok"), 1);

            final CommonDialog dialog = builder
                    .create(fileReaderView.getDialogContext());

            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case 100:
                        if (cancelable) {

                        }
                        dialog.dismiss();
                        break;
                    }

                }
            });

            dialog.setMessage(errStr, true);
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * 销毁播放器，释放所有资源。
     */
    public void destroy() {
        // Teardown order: stop ticks, drop every pending message and posted Runnable (including a
        // delayed msgReenableKeys and a queued plugin dialog), free the player and focus, then
        // detach from the view and the media event manager.
        stopProgressTimer();
        handler.removeMessages(msgUpdateProgress);
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        // musicView is used without a null check, so destroy expects initView to have run.
        this.musicView.setListener(null);
        MediaEventManager.getInstance().removeListener(this);
    }

    /**
     * 播放器准备完成回调。更新UI（歌曲名、进度条位置、封面），启动进度定时器。
     */
    @Override
    public void onMusicPrepare() {
        LogUtils.d("ReaderMusicLoader", "open result");

        // Set before the view is filled, so a MusicPlayerInfo arriving later refreshes artist,
        // album and cover once more.
        pendingUiUpdate = true;
        if (this.musicView != null && player != null) {
            // The title shown is the file name without its extension. For example,
            // "/sdcard/music/song.mp3" is shown as "song".
            FSFileInfo fileInfo = fileList.get(currentIndex);
            if (fileInfo != null && fileInfo.filePath != null) {
                String musicName = getFileNameWithoutExtension(fileInfo.filePath);
                this.musicView.setMusicName(musicName);
            }
            // With autoPlay false, the player is prepared but not started, and the play button
            // state is left as onPlayPause set it.
            if (autoPlay) {
                player.play();
                this.musicView.setPaused(false);
            }
            setSeekBarProgress(0);
            musicView.onMusicPrepared();
            this.musicView.setCurrentTime(formatTime(0));
            this.musicView.setTotalTime(formatTime(player.getDuration() / 1000));
            this.musicView.setArtist(player.getArtist());
            this.musicView.setAlbumAndTitle(player.getAlbum(), player.getTitle());
            Bitmap cover = player.getAlbumArt();
            this.musicView.setAlbumArt(cover);
        }
        // The timer starts even when autoPlay is false or the view is missing. Ticks then only
        // repeat the same position.
        startProgressTimer();
    }

    /**
     * 从文件路径中去除文件拓展名。
     */
    private String getFileNameWithoutExtension(String url) {
        String fileName = FileUtils.getFileName(url);
        // Only the last dot counts. For example, ".hidden.mp3" becomes ".hidden", then the leading
        // dot is stripped to give "hidden". A name with no dot is returned unchanged.
        int lastIndexOfPoint = fileName.lastIndexOf(".");
        if (lastIndexOfPoint != -1) {
            fileName = fileName.substring(0, lastIndexOfPoint);
            if (fileName != null && fileName.startsWith(".")) {
                fileName = fileName.substring(1);
            }
        }
        return fileName;
    }

    /**
     * 格式化时间为 mm:ss 或 hh:mm:ss 格式。
     */
    public String formatTime(int time) {
        // time is in seconds. Zero or negative values show "00:00".
        if (time <= 0) {
            return "00:00";
        }

        String strMinSec;
        int unitHour = 3600;
        int unitMin = 60;
        // This is the same test as time < 3600. For example, 95 gives min 1 and sec 35, shown as
        // "01:35".
        if (time / unitMin < 60) {
            int min = time / unitMin;
            int sec = time % unitMin;
            strMinSec = padTwoDigits(min) + ":" + padTwoDigits(sec);
        } else {
            // Example: 3725 gives hour 1, min 125/60 = 2 and sec 3725-3600-120 = 5, shown as
            // "01:02:05". From 360,000 s (100 hours) on, the text is fixed at "99:59:59".
            int hour = time / unitHour;
            if (hour > 99) {
                strMinSec = "99:59:59";
            } else {
                int min = (time % unitHour) / unitMin;
                int sec = time - (hour * unitHour) - (min * unitMin);
                strMinSec = padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
            }
        }
        return strMinSec;
    }

    /**
     * 将数字格式化为两位数（例如5变为"05"）。
     */
    public String padTwoDigits(int value) {
        // Only 0 to 9 get a leading zero. For example, 5 gives "05", 42 gives "42" and -3 gives
        // "-3".
        if (value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        }
        return value + "";
    }

    /**
     * Seek完成回调。空实现。
     */
    @Override
    public void onMusicSeekCompletion(int progressInMilliseconds) {

    }

    /**
     * 播放完成回调。如果是文件列表最后一个且有错误，显示错误对话框；否则播放下一曲。
     */
    @Override
    public void onMusicCompletion() {
        // On the last track with errorOccurred set, a dialog is shown and playback does not
        // advance. In every other case onNext runs, so an error on an earlier track skips ahead. A
        // normal end of the last track wraps to index 0.
        if ((currentIndex + 1) == fileList.size() && errorOccurred) {
            showErrorDialog(true, ResourceUtils.getString("reader_file_error"));
        } else {
            onNext();
        }
    }

    /**
     * 播放错误回调。仅首次错误时触发播放完成处理，防止重复调用。
     */
    @Override
    public void onMusicError(int what, int extra) {
        LogUtils.d("ReaderMusicLoader", "onMusicError:what=" + what + ",extra:" + extra);

        // Only the first error per track reaches onMusicCompletion. playCurrentTrack resets the
        // flag for the next track.
        if (errorOccurred == false) {
            errorOccurred = true;
            onMusicCompletion();
        }
    }

    /**
     * 缓冲进度回调（未使用，由进度定时器驱动UI更新）。
     */
    @Override
    public void onMusicBufferingUpdate(int progresspercent) {

    }

    @Override
    public void onNeedDownloadWonderPlayer(final String fileName, final String url, final boolean isUpdate) {
        // Posted to the main-looper handler so the dialog is built and shown on the main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                final CommonDialog dialog = new CommonDialog(context,
                        null,
                        ResourceUtils.getString("plugin_load"), 1,
                        ResourceUtils.getString("cancel"),
                        3, null,
                        3,
                        CommonDialog.Style.WHITE_WITHOUT_HEADER, true,
                        (byte) 101, -1) {
                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        // Back acts like the cancel button. On an update it keeps the installed
                        // plugin; otherwise it tells the view the plugin was cancelled.
                        if (KeyEvent.KEYCODE_BACK == keyCode) {
                            if (musicView != null) {
                                if (isUpdate && player != null) {
                                    player.useInstalledPlugin();
                                } else {
                                    musicView.onPluginCanceled(url);
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    }
                };
                dialog.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        // Button 100 starts the plugin download. Button 101 takes the same path as
                        // Back above.
                        case 100:
                            if (player != null) {
                                player.downloadPlugin();
                            }
                            break;
                        case 101:
                            if (isUpdate && player != null) {
                                player.useInstalledPlugin();
                            } else {
                                if (musicView != null) {
                                    musicView.onPluginCanceled(url);
                                }
                            }
                            break;
                        }
                    }
                });
                // The dialog closes after a button press but not on an outside touch, so the user
                // must choose with a button or Back.
                dialog.setAutoDismiss(true);
                dialog.setDismissOnTouchOutside(false);
                // The update and first-load prompts are separate strings, each formatted with
                // fileName and url.
                dialog.setMessage(
                        isUpdate
                                ? ResourceUtils.formatString(
                                        "reader_plugin_update_ask", fileName, url)
                                : ResourceUtils.formatString(
                                        "reader_plugin_load_ask", fileName, url), true);

                dialog.show();
            }
        });
    }

    @Override
    public void onDownloadWillStart() {
        Message msg = handler.obtainMessage(msgDownloadWillStart);
        handler.sendMessage(msg);
    }

    /**
     * 准备完成回调。检测初始化失败情况（返回值 -1,0），触发 onMusicError。
     */
    @Override
    public void onPrepareFinished(int what, int extra) {
        // 检测到系统播放器初始化失败（返回值-1,0）：走错误处理
        if (what == -1 && extra == 0) {
            // The pair what -1 and extra 0 is routed into onMusicError, which usually moves on to
            // the next track. Other pairs reach the view through msgPrepareFinished, and only arg1
            // is read there.
            LogUtils.d("ReaderMusicLoader", "init system player failed");
            this.onMusicError(what, extra);
        } else {
            Message msg = handler.obtainMessage(msgPrepareFinished);
            msg.arg1 = what;
            msg.arg2 = extra;
            handler.sendMessage(msg);
        }
    }

    /**
     * 下载开始回调（调用主线程消息处理器显示下载UI）。
     */
    @Override
    public void onDownloadStart(int totalLen) {
        // Carries totalLen in arg1 to the main thread for musicView.onDownloadStart.
        Message msg = handler.obtainMessage(msgDownloadStart);
        msg.arg1 = totalLen;
        handler.sendMessage(msg);
    }

    /**
     * 下载进度回调（调用主线程消息处理器更新下载百分比）。
     */
    @Override
    public void onDownloadProgress(int percent) {
        // Carries the percent in arg1 to the main thread for musicView.onDownloadProgress.
        Message msg = handler.obtainMessage(msgDownloadProgress);
        msg.arg1 = percent;
        handler.sendMessage(msg);
    }

    /**
     * 定位到指定进度百分比（来自SeekBar拖拽事件）。
     */
    @Override
    public void onSeek(int nPercentPos) {
        if (player != null) {
            int pos = nPercentPos;
            // Only values above 100 are clamped. For example, 40 percent of 240,000 ms seeks to
            // 96,000 ms and shows "01:36" right away, without waiting for the next tick.
            if (pos > 100)
                pos = 100;
            int duration = player.getDuration();
            int seekPos = duration * pos / 100;
            player.seekTo(seekPos);

            if (musicView != null) {
                musicView.setCurrentTime(formatTime(seekPos / 1000));
                musicView.setTotalTime(formatTime(duration / 1000));
            }
        }
    }

    /**
     * 播放下一首音频。
     */
    @Override
    public void onNext() {
        // Wraps around. With 3 files, index 2 becomes 0.
        currentIndex = (currentIndex + 1) % fileList.size();
        playCurrentTrack();
    }

    /**
     * 播放上一首音频。
     */
    @Override
    public void onPrevious() {
        // Adding the list size first keeps the index non-negative. With 3 files, index 0 becomes
        // (0-1+3)%3 = 2.
        currentIndex = (currentIndex - 1 + fileList.size()) % fileList.size();
        playCurrentTrack();
    }

    /**
     * 播放或暂停（来自播放/暂停按钮点击事件）。
     * 根据当前播放状态进行切换，更新焦点和UI状态。
     */
    @Override
    public void onPlayPause() {
        // 根据播放器状态来控制暂停和播放
        if (player != null) {
            if (player.isPlaying()) {
                // Pausing gives up focus. The else branch asks for focus again before playing and
                // ignores the result.
                abandonAudioFocus();
                musicView.setPaused(true);
                player.pause();
                stopProgressTimer();
            } else {
                // 播放前重新请求音频焦点
                requestAudioFocus();

                musicView.setPaused(false);
                player.play();
                startProgressTimer();
            }
        } else {
            // 播放器为空时，仅更新按钮状态并切换自动播放标记
            musicView.setPaused(autoPlay);
            autoPlay = !autoPlay;
        }
    }

    /**
     * 下载播放插件。
     */
    @Override
    public void onDownloadClick() {
        if (player != null) {
            player.downloadPlugin();
        }
    }

    @Override
    public void onExtraAction() {
    }

    /** 暂时禁用媒体按键，500ms后通过 msgReenableKeys 消息重新启用，防止快速重复按键 */
    void debounceMediaKeys() {
        // Keys are ignored until msgReenableKeys arrives 500 ms later. Presses during that window
        // are reported as handled but do nothing.
        mediaKeyEnabled = false;
        Message msg = new Message();
        msg.what = msgReenableKeys;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * 处理媒体按钮事件（来自耳机线控或蓝牙遥控器）。
     * 按键被禁用期间直接视为已处理。
     */
    @Override
    public boolean onMediaKeyEvent(int keyCode, KeyEvent event) {
        // Returning true while disabled marks the event as consumed, so it is not passed on.
        if (!mediaKeyEnabled)
            return true;

        // When keyCode is the hook code and an event is given, the key is read from the event;
        // otherwise keyCode itself is matched. Play, pause, play/pause, stop and hook all toggle
        // through onPlayPause, so stop works like pause here.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && event != null) {
            int key = event.getKeyCode();
            LogUtils.d("ReaderMusicLoader", "key:" + key);

            if (key == KeyEvent.KEYCODE_MEDIA_PLAY || key == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || key == KeyEvent.KEYCODE_MEDIA_STOP
                    || key == KeyEvent.KEYCODE_HEADSETHOOK) {
                LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_MID_BUTTON " + key);
                onPlayPause();
                debounceMediaKeys();
                return true;
            } else if (key == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_PREVIOUS");
                onPrevious();
                debounceMediaKeys();
                return true;
            } else if (key == KeyEvent.KEYCODE_MEDIA_NEXT) {
                LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_NEXT");
                onNext();
                debounceMediaKeys();
                return true;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_MID_BUTTON " + keyCode);
                onPlayPause();
                debounceMediaKeys();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_PREVIOUS");
                onPrevious();
                debounceMediaKeys();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_NEXT");
                onNext();
                debounceMediaKeys();
                return true;
            }
        }
        // Other keys return false so the caller can handle them.
        return false;
    }

    /**
     * 处理外部广播事件（来电、耳机插拔、媒体按钮）。
     */
    @Override
    public void onBroadcastReceived(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.PHONE_STATE")) {
                // The call state is read from TelephonyManager, not from the intent extras. Idle
                // may resume; ringing or an active call pauses.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    resumeAfterCall();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pauseForCall();
                    break;
                default:
                    break;
                }
            } else if (action.equals("android.intent.action.HEADSET_PLUG")) {
                // 1为插入，其他为拔出
                if (intent.getIntExtra("state", 0) == 1) {
                    LogUtils.d("ReaderMusicLoader", "ACTION_HEADSET_PLUG : 1");
                } else {
                    LogUtils.d("ReaderMusicLoader", "ACTION_HEADSET_PLUG : 2");
                    pauseOnFocusLoss();
                }
            } else if (Intent.ACTION_MEDIA_BUTTON.equals(action) && mediaKeyEnabled) {
                // The same 500 ms debounce is applied here before the key is read. A second
                // media-button intent in that window is ignored.
                mediaKeyEnabled = false;
                Message msg = new Message();
                msg.what = msgReenableKeys;
                handler.sendMessageDelayed(msg, 500);
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (keyEvent != null) {
                    int keyCode = keyEvent.getKeyCode();
                    LogUtils.d("ReaderMusicLoader", "keycode:" + keyCode);
                    // The key mapping matches onMediaKeyEvent. Other codes, or a missing KeyEvent,
                    // do nothing but still start the debounce.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                            || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                            || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                        LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_MID_BUTTON");
                        onPlayPause();
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                        LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_PREVIOUS");
                        onPrevious();
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                        LogUtils.d("ReaderMusicLoader", "KEYCODE_MEDIA_NEXT");
                        onNext();
                    }
                }
            }
        }
    }

    /**
     * 获取音乐UI容器布局。
     */
    public View getContainerLayout() {
        // Returns whatever the subclass assigned, or null if it assigned nothing.
        return containerLayout;
    }

    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Both temporary and lasting loss pause without giving up focus. A later
            // AUDIOFOCUS_GAIN resumes, and any other focus change is ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                LogUtils.d("ReaderMusicLoader", "afChangeListener AUDIOFOCUS_LOSS_TRANSIENT");
                pauseOnFocusLoss();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                LogUtils.d("ReaderMusicLoader", "afChangeListener AUDIOFOCUS_GAIN");
                resumeOnFocusGain();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                LogUtils.d("ReaderMusicLoader", "afChangeListener AUDIOFOCUS_LOSS");
                pauseOnFocusLoss();
            }

        }
    };
}
