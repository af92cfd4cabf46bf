/*
 * Declares the four form POST calls. Two go under sdk/, for init and order status, and two under
 * log/, for log uploads. Each sends the given map as url-encoded form fields and returns the raw
 * response body undecoded. Retrofit does not accept a null key or value in a field map.
 */
package com.zenravan.cl_h5_sdk.http;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 网络请求接口，表单提交
 */
public interface ICLRequestInterface {

    @FormUrlEncoded
    @POST("sdk/init")
    Call<ResponseBody> init(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("sdk/order_status")
    Call<ResponseBody> orderStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("log/register")
    Call<ResponseBody> upLog(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("log/tt")
    Call<ResponseBody> upTTLog(@FieldMap Map<String, String> map);
}
