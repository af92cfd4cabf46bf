/*
 * Sends the SDK init request and reports its outcome through H5GameSdkCallback.onInitCallback.
 * getInitEntity fills the request body from H5GameSdk settings, device identifiers and version
 * data. init hands that body to HttpRequest, whose listener maps each reply or failure to one
 * callback.
 */
package com.zenravan.cl_h5_sdk.model;

import android.content.Context;
import android.os.Build;

import com.zenravan.cl_h5_sdk.H5GameSdk;
import com.zenravan.cl_h5_sdk.H5GameSdkCallback;
import com.zenravan.cl_h5_sdk.bean.BaseBean;
import com.zenravan.cl_h5_sdk.entity.InitEntity;
import com.zenravan.cl_h5_sdk.http.HttpConstants;
import com.zenravan.cl_h5_sdk.http.HttpRequest;
import com.zenravan.cl_h5_sdk.http.OnCLHttpListener;
import com.zenravan.cl_h5_sdk.util.PhoneUtil;
import com.zenravan.cl_h5_sdk.util.SdkTools;

public class InitModel {

    private Context mContext;

    public InitModel(Context context){
        mContext = context;
    }

    public void init(H5GameSdkCallback sdkApi){
        new HttpRequest().request(HttpRequest.REQUEST_TYPE_INIT, getInitEntity(), new OnCLHttpListener() {
            @Override
            public void onMyRequestSuccess(BaseBean baseBean) {

                int code = baseBean.getCode();
                String msg = baseBean.getMsg();
                if (code == 0) {
                    // Code 0 is the only case that reads data: the first element's toString
                    // becomes the secret, and every other path passes an empty string.
                    String secret = baseBean.getData().get(0).toString();
                    sdkApi.onInitCallback(code, msg, secret);
                } else {
                    sdkApi.onInitCallback(code, msg, "");
                }
            }

            @Override
            public void onMyRequestFail() {
                // A transport failure has no server code, so -1 is reported with a fixed message
                // and an empty secret.
                sdkApi.onInitCallback(-1, "网络异常", "");
            }
        });
    }

    private InitEntity getInitEntity(){
        InitEntity initEntity = new InitEntity();
        initEntity.setPid(H5GameSdk.getInstance().getPid());
        initEntity.setGd(H5GameSdk.getInstance().getGd());
        initEntity.setIdfa("");
        initEntity.setIdfv("");
        initEntity.setImei(PhoneUtil.getIMEI1(mContext));
        initEntity.setImei_2(PhoneUtil.getIMEI2(mContext));
        initEntity.setOaid(H5GameSdk.getInstance().getOaid());
        initEntity.setAndroidid(PhoneUtil.getAndroidId(mContext));
        initEntity.setModel(PhoneUtil.getModel());
        initEntity.setDevice_id(SdkTools.getMyDeviceId());
        initEntity.setApp_version(SdkTools.getVersionName(mContext));
        initEntity.setSdk_version(HttpConstants.SDK_VERSION);
        initEntity.setOs_version(Build.VERSION.SDK_INT+"");
        // Seconds since the epoch, cast to int; for example 1700000000123 ms becomes 1700000000.
        initEntity.setTime((int) (System.currentTimeMillis() / 1000));
        // The sign is built from the entity's request field map after all other fields are set, so
        // any new field belongs above this line.
        initEntity.setSign(SdkTools.getHttpSign(initEntity.getRequestFiledMap()));
        return initEntity;
    }
}
