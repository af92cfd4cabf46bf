/*
 * Receives HttpRequest results parsed into BaseBean, or a failure without details.
 */
package com.zenravan.cl_h5_sdk.http;

import com.zenravan.cl_h5_sdk.bean.BaseBean;

public interface OnCLHttpListener {

    void onMyRequestSuccess(BaseBean data);

    void onMyRequestFail();
}
