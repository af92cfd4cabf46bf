/*
 * Receives HttpRequest results as raw body text, or a failure without details.
 */
package com.zenravan.cl_h5_sdk.http;

public interface OnCLHttpSourceListener {

    void onMyRequestSuccess(String msg);

    void onMyRequestFail();
}
