/*
 * Holds the one user plugin the SDK uses. init looks up the class name configured for
 * PLUGIN_TYPE_USER in PluginFactory, creates it by reflection and hands it the callback list. pay
 * and submitExtraData then pass straight to it, and are quietly dropped while no plugin exists.
 */
package com.zenravan.cl_h5_sdk.plugin;

import com.zenravan.cl_h5_sdk.bean.CallbackBean;
import com.zenravan.cl_h5_sdk.bean.JsPayBean;
import com.zenravan.cl_h5_sdk.bean.JsRoleBean;
import com.zenravan.cl_h5_sdk.constan.Constants;
import com.zenravan.cl_h5_sdk.listener.IUser;
import com.zenravan.cl_h5_sdk.util.log.L;

import java.util.List;

/**
 * 用户插件入口：创建配置的用户插件并转交调用
 */
public class CLMainUser {
    private static CLMainUser instance;
    private IUser userPlugin;

    private CLMainUser() {
    }

    public static CLMainUser getInstance() {
        if (instance == null) {
            instance = new CLMainUser();
        }
        return instance;
    }

    public void init(List<CallbackBean> callbackBeans) {
        // PluginFactory's map must already hold the user type. A missing entry gives a null name,
        // which Class.forName rejects, and the catch logs it.
        String className = PluginFactory.getInstance().getSupportedPlugins().get(Constants.PLUGIN_TYPE_USER);
        try {
            // The class needs a public no-argument constructor and must implement IUser. If
            // creation fails, userPlugin keeps its previous value, which is null on a first call.
            userPlugin = (IUser) Class.forName(className).newInstance();
        } catch (Exception e) {
            L.e("user plugin " + className + " not created: " + e);
            return;
        }
        userPlugin.onInitSDK(callbackBeans);
    }

    public void pay(JsPayBean jsPayBean) {
        if (userPlugin != null) {
            userPlugin.pay(jsPayBean);
        }
    }

    public void submitExtraData(JsRoleBean jsRoleBean) {
        if (userPlugin != null) {
            userPlugin.submitExtraData(jsRoleBean);
        }
    }
}
