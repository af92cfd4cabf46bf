/*
 * Gates later startup on the X5 WebView kernel. initX5WebApplication runs QbSdk.initX5Environment
 * on a new background thread, or marks the kernel ready at once when isEmulator is true.
 * maybeInitX5Webview then polls that readiness flag once a second. When the timer sees the flag
 * set, it cancels itself and calls the subclass hook initOaid on the timer thread. The flag is the
 * only state the two paths share, so initX5WebApplication has to be called at some point, or
 * initOaid never runs.
 */
package com.zenravan.cl_h5_sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

import java.util.Timer;
import java.util.TimerTask;

public abstract class  H5GameSdkParent {

    // x5 webview 是否已初始化完成
    private boolean isX5Web=false;

    public void initX5WebApplication(Application application){
        // 是否模拟器
        if (!isEmulator()) {
            // 下载内核
            Log.i("myh5sdk", "x5 no load ");
            new Thread(new Runnable() {
                @Override
                public void run() {

                    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                        @Override
                        public void onViewInitFinished(boolean b) {
                            Log.i("app", " onViewInitFinished is " + b);
                            // Either QbSdk callback sets the flag, whether or not the view init
                            // succeeded, so whichever finishes first releases the polling timer.
                            isX5Web=true;
                        }

                        @Override
                        public void onCoreInitFinished() {
                            Log.d("app"," onCoreInitFinished");
                            isX5Web=true;
                        }
                    };

                    QbSdk.initX5Environment(application, cb);

                }
            }).start();
        }else {
            // 模拟器跳过
            isX5Web=true;
        }
    }

    protected abstract boolean isEmulator();

    // 初始化x5webview
    private Timer webviewManagerTimer;
    public void maybeInitX5Webview(Activity activity){

        // 开启定时器
        webviewManagerTimer = new Timer();
        webviewManagerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isX5Web){
                    // Cancelling before initOaid stops later ticks from calling initOaid a second
                    // time.
                    closeWebviewManagerTimer();
                    // 继续初始化完后续逻辑
                    initOaid();
                }
            }
        }, 1000, 1000);

    }

    protected abstract void initOaid();

    public void closeWebviewManagerTimer(){
        // The null check and the reset to null make a repeated call do nothing.
        if (webviewManagerTimer!=null){
            webviewManagerTimer.purge();
            webviewManagerTimer.cancel();
            webviewManagerTimer=null;
        }
    }
}
