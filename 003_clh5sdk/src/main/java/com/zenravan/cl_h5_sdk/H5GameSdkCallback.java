/*
 * Contract through which the SDK reports init, login, payment, registration and multi-parameter
 * payment-status results, plus a bare H5 init signal, back to the game.
 */
package com.zenravan.cl_h5_sdk;

public interface H5GameSdkCallback {
    void onInitCallback(int status, String msg, String str);//sdk初始化返回

    void onLoginCallback(int status, String str);//sdk登录返回

    void onPayOrderCallback(int status, String orderID, String cpOrderID, String str);//支付结果返回

    void onRegisterCallback(String msg, int status, String str);

    void onPayOrderStatusCallback(int type, int status, String orderID, int status2);//游戏方传多参数查询支付结果 status支付结果

    void onH5InitCallback();
}
