/*
 * One shared instance fans media events out to its registered listeners. These are media key
 * presses handed in by the foreground UI, and the phone-state, headset-plug and media-button
 * broadcasts. The broadcast receiver is registered on the application context when a listener is
 * added while none is registered. It is unregistered when removeListener leaves the list empty, so
 * adds and removes must stay paired. Both delivery paths iterate over a copy of the list, so a
 * listener may add or remove listeners from inside its callback.
 */
package com.tbscommonbasemodule.tencent.system.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体事件分发：媒体按键，以及来电(PHONE_STATE)、耳机插拔(HEADSET_PLUG)、媒体按钮(MEDIA_BUTTON)广播。
 * 有监听者时注册广播接收。
 */
public class MediaEventManager {
    private static MediaEventManager instance;
    private final List<MediaEventListener> listeners = new ArrayList<>();
    private Context registeredContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (MediaEventListener listener : new ArrayList<>(listeners)) {
                listener.onBroadcastReceived(intent);
            }
        }
    };

    public static synchronized MediaEventManager getInstance() {
        if (instance == null) {
            instance = new MediaEventManager();
        }
        return instance;
    }

    public void addListener(MediaEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Registration happens once per cycle: registeredContext stays set until the list empties,
        // and later adds skip this block.
        if (registeredContext == null) {
            registeredContext = ResourceUtils.application();
            IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(Intent.ACTION_MEDIA_BUTTON);
            if (Build.VERSION.SDK_INT >= 33) {
                // Sent by the system: since Android 13 a registered receiver says whether others may reach it.
                registeredContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registeredContext.registerReceiver(receiver, filter);
            }
        }
    }

    public void removeListener(MediaEventListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && registeredContext != null) {
            registeredContext.unregisterReceiver(receiver);
            registeredContext = null;
        }
    }

    /**
     * 媒体按键(来自前台界面的按键分发)，有监听者处理时返回true；只分发按下，按住的重复与抬起不分发
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return false;
        }
        boolean handled = false;
        for (MediaEventListener listener : new ArrayList<>(listeners)) {
            // Uses |= rather than ||, so every listener gets the key even after an earlier one
            // handled it; the result is true if any did.
            handled |= listener.onMediaKeyEvent(event.getKeyCode(), event);
        }
        return handled;
    }
}
