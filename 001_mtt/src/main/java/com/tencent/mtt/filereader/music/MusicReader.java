/*
 * The music document the file reader opens. The constructor fills the inherited state from its
 * arguments, builds the view, adds the container to the reader view and then starts playing the
 * track at startIndex, in that order.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;

import java.util.ArrayList;

/**
 * 音乐文档：文件阅读器为一组音频文件和起始位置创建，界面放入阅读器视图并开始播放
 */
public class MusicReader extends ReaderMusicPlayer {

    public MusicReader(Context context, FileReaderView readerView, ArrayList<FSFileInfo> files, int startIndex) {
        this.context = context;
        this.fileReaderView = readerView;
        this.fileList = files;
        this.currentIndex = startIndex;
        this.containerLayout = new FrameLayout(context);
        initView();
        readerView.addView(containerLayout);
        playCurrentTrack();
    }
}
