package com.zenravan.cl_h5_sdk.listener;

import android.app.Activity;

import com.zenravan.cl_h5_sdk.SDKParams;
import com.zenravan.cl_h5_sdk.bean.CallbackBean;
import com.zenravan.cl_h5_sdk.bean.JsPayBean;
import com.zenravan.cl_h5_sdk.bean.JsRoleBean;

import java.util.List;

/*
 * This interface defines
 * sdk entity should realize the basic API
 */
public interface ISDK {
    /*
     * The function initializes the data required by the SDK
     */
    void initSDK(Activity activity, SDKParams params, List<CallbackBean> callbackList);

    /*
     * The function login get the user account and password
     */
    void login(Activity activity);

    /*
     * The function to call and pay
     */
    void pay(JsPayBean jsPayBean);

    /*
     * The function pass the incoming game data to the SDK
     */
    void submitExtraData(JsRoleBean jsRoleBean);

}
