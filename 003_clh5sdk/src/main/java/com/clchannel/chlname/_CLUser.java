/*
 * Answers every init request at once by reporting code 0 and a success message to H5GameSdk,
 * without using the callback list.
 */
package com.clchannel.chlname;

import com.zenravan.cl_h5_sdk.H5GameSdk;
import com.zenravan.cl_h5_sdk.H5UserAdapter;
import com.zenravan.cl_h5_sdk.bean.CallbackBean;

import java.util.List;

/**
 * CL渠道用户插件：初始化完成即通知sdk，由sdk直接加载h5游戏
 */
public class _CLUser extends H5UserAdapter {

    @Override
    public void onInitSDK(List<CallbackBean> callbackBeans) {
        H5GameSdk.getInstance().onInitResult(0, "初始化成功");
    }
}
