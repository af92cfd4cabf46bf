/*
 * Collects up to three button texts and styles in call order. It builds a CommonDialog that cannot
 * be cancelled and has its first button focused. Slots left unfilled have null text and are
 * skipped, and a fourth addButton call overruns the arrays.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;

/**
 * 按添加顺序生成按钮(id 100起)的对话框，需点按钮关闭
 */
public class DialogBuilder {
    private final String[] texts = new String[3];
    private final int[] styles = new int[3];
    private int count = 0;

    public DialogBuilder addButton(String text, int style) {
        texts[count] = text;
        styles[count] = style;
        count++;
        return this;
    }

    public CommonDialog create(Context context) {
        return new CommonDialog(context, null, texts[0], styles[0], texts[1], styles[1], texts[2], styles[2],
                CommonDialog.Style.WHITE_WITHOUT_HEADER, false, (byte) CommonDialog.BUTTON_ID_BASE, -1);
    }
}
