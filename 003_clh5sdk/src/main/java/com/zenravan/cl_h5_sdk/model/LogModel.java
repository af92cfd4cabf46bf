/*
 * Uploads one log record describing this device, app and user, tagged with an over-one-minute
 * flag, as a fire-and-forget request.
 */
package com.zenravan.cl_h5_sdk.model;

import com.zenravan.cl_h5_sdk.H5GameSdk;
import com.zenravan.cl_h5_sdk.entity.LogEntity;
import com.zenravan.cl_h5_sdk.http.HttpConstants;
import com.zenravan.cl_h5_sdk.http.HttpRequest;
import com.zenravan.cl_h5_sdk.http.OnCLHttpSourceListener;
import com.zenravan.cl_h5_sdk.util.PhoneUtil;
import com.zenravan.cl_h5_sdk.util.SdkTools;

public class LogModel {


    /**
     * overOneMin and username go into the entity unchanged; the other fields are read from
     * H5GameSdk state, PhoneUtil and SdkTools at call time, so H5GameSdk must already hold a
     * context.
     */
    public void upLog(final int overOneMin,String username) {

        LogEntity entity = new LogEntity();

        entity.setOver_one_min(overOneMin);

        entity.setImei(PhoneUtil.getIMEI1(H5GameSdk.getInstance().getContext()));

        entity.setImei_2(PhoneUtil.getIMEI2(H5GameSdk.getInstance().getContext()));

        entity.setOaid(H5GameSdk.getInstance().getOaid());

        entity.setPid(H5GameSdk.getInstance().getPid());

        entity.setGd(H5GameSdk.getInstance().getGd());

        entity.setModel(PhoneUtil.getModel());

        entity.setApp_version(SdkTools.getVersionName(H5GameSdk.getInstance().getContext()));

        entity.setSdk_version(HttpConstants.SDK_VERSION);

        entity.setTime((int) (System.currentTimeMillis() / 1000));

        entity.setOs_version(PhoneUtil.getOsVersion()+"");

        entity.setDevice_id(SdkTools.getMyDeviceId());

        entity.setUser_name(username);

        // Both listener methods are empty: success and failure alike are dropped, and nothing is
        // retried or reported to the caller.
        new HttpRequest().request(HttpRequest.REQUEST_TYPE_UP_LOG, entity, new OnCLHttpSourceListener() {
            @Override
            public void onMyRequestSuccess(String msg) {
            }

            @Override
            public void onMyRequestFail() {
            }
        });
    }
}
