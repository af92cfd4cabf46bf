/*
 * Immutable tags of one audio file; MusicPlayer uses empty strings and a null cover where nothing
 * is known.
 */
package com.tencent.mtt.filereader.music;

import android.graphics.Bitmap;

/**
 * 音频文件的元数据：艺术家、专辑、标题、封面
 */
public class MusicPlayerInfo {
    public final String artist;
    public final String album;
    public final String title;
    public final Bitmap albumArt;

    public MusicPlayerInfo(String artist, String album, String title, Bitmap albumArt) {
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumArt = albumArt;
    }
}
