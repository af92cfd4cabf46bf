/*
 * Base for login and pay plugins. It gives onInitSDK, login, pay and submitExtraData empty bodies,
 * so a subclass overrides only the steps it needs; the class itself stays abstract.
 */
package com.zenravan.cl_h5_sdk;

import android.app.Activity;

import com.zenravan.cl_h5_sdk.bean.CallbackBean;
import com.zenravan.cl_h5_sdk.bean.JsPayBean;
import com.zenravan.cl_h5_sdk.bean.JsRoleBean;
import com.zenravan.cl_h5_sdk.listener.IUser;

import java.util.List;

/**
 * 用于登录、支付插件统一执行逻辑接口
 */
public abstract class H5UserAdapter implements IUser{

    @Override
    public void onInitSDK(List<CallbackBean> callbackBeans) {

    }

    @Override
    public void login(Activity mActivity) {

    }

    @Override
    public void pay(JsPayBean information) {

    }

    @Override
    public void submitExtraData(JsRoleBean information) {

    }
}
