/*
 * Frame layout that readers add their views to; dialogs use the context this view was created
 * with.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 文件阅读器视图，承载各类文档的阅读界面
 */
public class FileReaderView extends FrameLayout {

    public FileReaderView(Context context) {
        super(context);
    }

    /**
     * 对话框所用的上下文（阅读器所在的Activity）
     */
    public Context getDialogContext() {
        return getContext();
    }
}
