/*
 * Sends the SDK's HTTP requests with Retrofit and OkHttp. getCall picks a base address by request
 * type, builds a new client with 30-second timeouts and a log interceptor whose level follows the
 * debug flag, and maps the type to one ICLRequestInterface method that gets the entity's field
 * map. The two request overloads enqueue that call asynchronously: one hands the raw body text to
 * its listener, the other parses it with Gson into BaseBean first. An empty response, a read or
 * parse error and a network failure all end in onMyRequestFail.
 */
package com.zenravan.cl_h5_sdk.http;

import com.zenravan.cl_h5_sdk.H5GameSdk;
import com.zenravan.cl_h5_sdk.bean.BaseBean;
import com.zenravan.cl_h5_sdk.entity.BaseEntity;
import com.zenravan.cl_h5_sdk.http.interceptor.LogInterceptor;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpRequest {

    public static final int REQUEST_TYPE_INIT = 1;
    public static final int REQUEST_TYPE_GET_PAY_STATUS = 2;
    public static final int REQUEST_TYPE_UP_LOG = 3;
    public static final int REQUEST_TYPE_TT_LOG = 4;
    /**
     * Shared by every getCall on this instance; each known type overwrites it before the Retrofit
     * builder reads it.
     */
    private String baseUrl;


    public void request(int type, BaseEntity baseEntity, OnCLHttpSourceListener onCLHttpSourceListener) {

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread by default.
        getCall(type, baseEntity).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //请求成功时回调
                if (response == null || response.body() == null) {
                    // Retrofit leaves body() null for non-2xx replies, so server errors arrive
                    // here as failures.
                    onCLHttpSourceListener.onMyRequestFail();
                } else {
                    try {
                        // string() reads and consumes the whole body, so the text is read once and
                        // handed straight on.
                        String body = response.body().string();
                        onCLHttpSourceListener.onMyRequestSuccess(body);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onCLHttpSourceListener.onMyRequestFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Connection errors, timeouts and cancelled calls arrive here.
                t.printStackTrace();
                onCLHttpSourceListener.onMyRequestFail();
            }
        });
    }

    public void request(int type, BaseEntity baseEntity, OnCLHttpListener onCLHttpListener) {

        getCall(type, baseEntity).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response == null || response.body() == null) {
                    onCLHttpListener.onMyRequestFail();
                } else {
                    BaseBean data = null;
                    try {
                        String body = response.body().string();
                        // Malformed JSON makes Gson throw and is caught below; an empty body makes
                        // fromJson return null, which reaches onMyRequestSuccess as null data.
                        data = new Gson().fromJson(body, BaseBean.class);
                        onCLHttpListener.onMyRequestSuccess(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onCLHttpListener.onMyRequestFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                onCLHttpListener.onMyRequestFail();
            }
        });
    }

    public Call<ResponseBody> getCall(int type, BaseEntity baseEntity) {
        switch (type) {
            // Init and pay-status calls share the configurable host; the two log types each use
            // their own fixed host.
            case REQUEST_TYPE_INIT:
            case REQUEST_TYPE_GET_PAY_STATUS:
                baseUrl = HttpConstants.HOST_CLH5;
                break;
            case REQUEST_TYPE_UP_LOG:
                baseUrl = HttpConstants.HOST_UP_LOG;
                break;
            case REQUEST_TYPE_TT_LOG:
                baseUrl = HttpConstants.HOST_TT_LOG;
                break;
        }
        //日志拦截器
        LogInterceptor logInterceptor = new LogInterceptor();
        if (H5GameSdk.getInstance().isDebug()) {
            logInterceptor.setLevel(LogInterceptor.Level.BODY);
        } else {
            logInterceptor.setLevel(LogInterceptor.Level.BASIC);
        }

        // Each call builds its own client and Retrofit instance with 30-second connect, read and
        // write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logInterceptor);

        // No converter factory is added, so only raw ResponseBody call types, as used here, can be
        // returned.
        ICLRequestInterface icl = new Retrofit.Builder().baseUrl(baseUrl)
                .client(builder.build())
                .build()
                .create(ICLRequestInterface.class);

        Call<ResponseBody> call;
        switch (type) {
            case REQUEST_TYPE_INIT:
                // getRequestFiledMap runs the entity's initMap first, so the request carries the
                // entity's fields as they are now.
                call = icl.init(baseEntity.getRequestFiledMap());
                break;
            case REQUEST_TYPE_GET_PAY_STATUS:
                call = icl.orderStatus(baseEntity.getRequestFiledMap());
                break;
            case REQUEST_TYPE_UP_LOG:
                call = icl.upLog(baseEntity.getRequestFiledMap());
                break;
            case REQUEST_TYPE_TT_LOG:
                call = icl.upTTLog(baseEntity.getRequestFiledMap());
                break;
            default:
                throw new IllegalStateException("未知网络请求类型: " + type);
        }
        return call;
    }
}
