/*
 * Hooks through which an Application passes on its creation, base-context attachment,
 * configuration changes and termination, each receiving that Application instance.
 */
package com.zenravan.cl_h5_sdk.listener;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/*
 * This interface defines the application's entry
 */
public interface IApplicationListener {

    void onTerminate(Application application);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration newConfig, Application application);

    void onProxyAttachBaseContext(Context base, Application application);

}
