package com.tbscommonbasemodule.tencent.system.media.receiver;

import android.content.Intent;
import android.view.KeyEvent;

public interface MediaEventListener {
    /** Returns true when the key was handled. */
    boolean onMediaKeyEvent(int keyCode, KeyEvent event);

    void onBroadcastReceived(Intent intent);
}
