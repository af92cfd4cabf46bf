/*
 * Template for SDK init plugins. initSDK stores the activity in context, has the subclass read its
 * SDKParams, then calls the subclass init with the callback list, so parseSDKParams always runs
 * before init. The inited flag starts false and nothing here sets it, so isInited reports whatever
 * a subclass assigns.
 */
package com.zenravan.cl_h5_sdk;

import android.app.Activity;

import com.zenravan.cl_h5_sdk.bean.CallbackBean;
import com.zenravan.cl_h5_sdk.listener.ISDK;

import java.util.List;

/**
 * sdk初始化插件适配
 */
public abstract class H5SDKAdapter implements ISDK {
    protected boolean inited = false;
    private onSubDataListener subDataListener;
    public Activity context;
    protected String msgUrl;

    @Override
    public void initSDK(Activity activity, final SDKParams params, List<CallbackBean> callbackBeans) {
        this.context = activity;
        parseSDKParams(params);
        init(activity,callbackBeans);
    }

    /**
     * sdk初始化
     */
     protected abstract void init(Activity activity, List<CallbackBean> callbackBeans);

    protected abstract void parseSDKParams(SDKParams params);

    protected boolean isInited() {
        return inited;
    }

    public interface onSubDataListener {
        void onSubData();
    }
}
