/*
 * Keeps the activity's content view sized to the visible part of the window, so that in a
 * full-screen window the soft keyboard shrinks the page instead of covering it. assistActivity
 * attaches a global layout listener that stays for the activity's life. It must be called after
 * setContentView, because it resizes the first child of android.R.id.content.
 */
package com.zenravan.cl_h5_sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘弹出，内容区高度随可见区域调整，保持内容在键盘之上
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom of the visible frame becomes the child's height: for example 1920 with no
        // keyboard, then 1100 with one open. A value of 0 is skipped. The first positive value
        // always applies, because the previous height starts at 0.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            childOfContent.getLayoutParams().height = usableHeightNow;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
