/*
 * Hands base-context attach, creation, configuration changes and termination to H5GameSdk, each
 * after super. Android calls attachBaseContext before onCreate, so the SDK sees the base context
 * first.
 */
package com.zenravan.cl_h5_sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏Application，生命周期交给H5GameSdk
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        H5GameSdk.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        H5GameSdk.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        H5GameSdk.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        H5GameSdk.getInstance().onTerminate();
    }
}
