/*
 * Callbacks a music player sends to its owner, covering playback, seeking, buffering and the
 * plugin download.
 */
package com.tencent.mtt.video.browser.export.player;

/**
 * 音乐播放器事件
 */
public interface IMusicEvent {
    void onMusicPrepare();

    void onMusicSeekCompletion(int progressInMilliseconds);

    void onMusicCompletion();

    void onMusicError(int what, int extra);

    void onMusicBufferingUpdate(int progressPercent);

    /** The player plugin is missing, or outdated when isUpdate. */
    void onNeedDownloadWonderPlayer(String fileName, String url, boolean isUpdate);

    void onDownloadWillStart();

    /**
     * MusicPlayer passes what 0 for a ready player and -1 for a failed start, always with extra 0.
     */
    void onPrepareFinished(int what, int extra);

    void onDownloadStart(int totalLen);

    void onDownloadProgress(int percent);
}
