/*
 * Receives JSON messages from page script and routes each one by its action field to the SDK
 * callbacks, the user model or CLMainUser. Calls are dropped unless the current page is marked as
 * the game page, a flag the WebView client sets on each page start.
 */
package com.zenravan.cl_h5_sdk.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.zenravan.cl_h5_sdk.H5GameSdk;
import com.zenravan.cl_h5_sdk.UserModel;
import com.zenravan.cl_h5_sdk.bean.JsPayBean;
import com.zenravan.cl_h5_sdk.bean.JsRoleBean;
import com.zenravan.cl_h5_sdk.plugin.CLMainUser;
import com.zenravan.cl_h5_sdk.util.JsonUtil;
import com.zenravan.cl_h5_sdk.util.log.L;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class JsPlugin {
    private Activity mActivity;
    //当前页面是否是游戏自己的页面，只有游戏页面可以调用
    private volatile boolean gamePage;

    public JsPlugin(Activity activity) {
        mActivity = activity;
    }

    public void setGamePage(boolean gamePage) {
        this.gamePage = gamePage;
    }

    /**
     * A message such as {"action":"login","obj":{"user_id":5}} stores user id 5 and reports login
     * success with code 0. An unknown action is ignored. A missing action or obj, or text that is
     * not JSON, throws and ends in the catch, where the error is only printed.
     */
    @JavascriptInterface
    public void MiaoMultually(String data) {
        if (!gamePage) {
            return;
        }
        try {
            L.i("js call android:" + data);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            String action = jsonObject.get("action").getAsString();
            if (action.equals("init")) {
                L.i("js call : init");
                H5GameSdk.getInstance().onH5InitCallback();
            } else if (action.equals("register")) {
                L.i("js call : register");
                JsonObject object = jsonObject.get("obj").getAsJsonObject();
                String username = JsonUtil.getJsonString(object, "username");
                H5GameSdk.getInstance().onRegisterCallback(username, 0, "注册成功");
            } else if (action.equals("login")) {
                L.i("js call : login");
                JsonObject object = jsonObject.get("obj").getAsJsonObject();
                int userId = JsonUtil.getJsonInt(object, "user_id");
                UserModel.getInstance().setUser_id(userId);
                H5GameSdk.getInstance().onLoginCallback(0, "登录成功");
            } else if (action.equals("order")) {
                L.i("js call : order");
                JsonObject object = jsonObject.get("obj").getAsJsonObject();
                String orderId = JsonUtil.getJsonString(object, "order_id");
                // The order is reported to the SDK with code 0 before the bean goes to CLMainUser
                // for payment, so the callback does not wait for the pay step.
                H5GameSdk.getInstance().onPayOrderCallback(0, "下单成功", orderId, "");

                JsPayBean payBean = gson.fromJson(object, JsPayBean.class);
                CLMainUser.getInstance().pay(payBean);
            } else if (action.equals("role_register")) {
                L.i("js call : role_register");
                JsonObject object = jsonObject.get("obj").getAsJsonObject();
                JsRoleBean jsRoleBean = gson.fromJson(object, JsRoleBean.class);
                // Both role actions parse the same bean and differ only in the upType tag:
                // createRole here, enterServer for role_login.
                jsRoleBean.setUpType("createRole");
                CLMainUser.getInstance().submitExtraData(jsRoleBean);

            } else if (action.equals("role_login")) {
                L.i("js call : role_login");
                JsonObject object = jsonObject.get("obj").getAsJsonObject();
                JsRoleBean jsRoleBean = gson.fromJson(object, JsRoleBean.class);
                jsRoleBean.setUpType("enterServer");
                CLMainUser.getInstance().submitExtraData(jsRoleBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
