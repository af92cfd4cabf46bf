/*
 * Polls the server for the status of placed orders and forwards a final status to H5GameSdk.
 * checkPayResult starts one CountDownTimer per order that queries every five seconds for up to
 * twenty minutes, and a status other than 1 stops it. checkingCount, shared through the lazily
 * created singleton, limits how many orders are polled at once.
 */
package com.zenravan.cl_h5_sdk.model;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.zenravan.cl_h5_sdk.H5GameSdk;
import com.zenravan.cl_h5_sdk.UserModel;
import com.zenravan.cl_h5_sdk.bean.BaseBean;
import com.zenravan.cl_h5_sdk.entity.OrderStatusEntity;
import com.zenravan.cl_h5_sdk.http.HttpRequest;
import com.zenravan.cl_h5_sdk.http.OnCLHttpListener;
import com.zenravan.cl_h5_sdk.util.JsonUtil;
import com.zenravan.cl_h5_sdk.util.SdkTools;
import com.zenravan.cl_h5_sdk.util.log.L;
import com.google.gson.JsonObject;

public class PayModel {

    private static PayModel instance;

    private PayModel() {
    }

    public static PayModel getInstance() {
        if (instance == null) {
            instance = new PayModel();
        }
        return instance;
    }

    /**
     * Token and user id are read from UserModel on every query, so they reflect the current login
     * rather than the one at order time; the sign is computed last.
     */
    private OrderStatusEntity getOrderStatusEntity(String order_num) {

        OrderStatusEntity entity = new OrderStatusEntity();

        entity.setToken(UserModel.getInstance().getToken());

        entity.setPid(H5GameSdk.getInstance().getPid());

        entity.setUser_id(UserModel.getInstance().getUser_id());

        entity.setOrder_id(order_num);

        entity.setTime((int) (System.currentTimeMillis() / 1000));

        entity.setSign(SdkTools.getHttpSign(entity.getRequestFiledMap()));

        return entity;
    }


    /**
     * Orders whose timers still hold a slot; raised in checkPayResult and lowered once per timer
     * by release.
     */
    private int checkingCount = 0;

    public void checkPayResult(final String order_num) {
        if (TextUtils.isEmpty(order_num)) {
            L.i("check pay status , order_num is null");
            return;
        }

        /**
         * 同一局运行的游戏查询次数如果多于10次，则停止支付状态查询
         * */
        if (checkingCount >= 10) {
            // With ten slots taken, the next order is dropped silently: no timer, no callback, no
            // queueing.
            return;
        } else {
            checkingCount++;
        }

        // 20 * 60 * 1000 = 1,200,000 ms with a 5,000 ms tick gives about 240 queries plus one more
        // in onFinish.
        CountDownTimer timer = new CountDownTimer(20 * 60 * 1000, 5000) {
            //本订单是否还占着一次查询名额
            private boolean counted = true;

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is total minus remaining; ticks in the first five seconds,
                // including the one start() fires at once, send no query.
                if ((20 * 60 * 1000 - millisUntilFinished) > 5 * 1000) {
                    checkPayStatus();
                }
            }

            @Override
            public void onFinish() {
//                完成
                checkPayStatus();
                release();
            }

            // The counted flag lets the decrement happen only once, since onFinish and a final
            // status can both call release.
            private void release() {
                if (counted) {
                    counted = false;
                    checkingCount--;
                }
            }

            private void checkPayStatus() {
                OrderStatusEntity entity = getOrderStatusEntity(order_num);

                new HttpRequest().request(HttpRequest.REQUEST_TYPE_GET_PAY_STATUS, entity, new OnCLHttpListener() {
                    @Override
                    public void onMyRequestSuccess(BaseBean baseBean) {
                        try {
                            // A non-zero code, status 1, a failed request or a thrown exception
                            // all leave the timer running.
                            if (baseBean.getCode() == 0) {
                                JsonObject data0 = baseBean.getData().get(0).getAsJsonObject();
                                int status = JsonUtil.getJsonInt(data0, "status");
                                int first_pay = JsonUtil.getJsonInt(data0, "first_pay");
                                int is_report = JsonUtil.getJsonInt(data0, "is_report");
                                int money = JsonUtil.getJsonInt(data0, "money");
                                if (status == 1) {
//                                心跳继续
                                } else {
//                                关闭心跳
                                    H5GameSdk.getInstance().onPayOrderStatusCallback(first_pay, is_report, baseBean.getMsg(), money);
                                    // cancel also stops onFinish, so the release here is the only
                                    // decrement for this order.
                                    cancel();
                                    release();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyRequestFail() {
                        //不关闭心跳
                    }
                });
            }
        };
        timer.start();
    }
}
