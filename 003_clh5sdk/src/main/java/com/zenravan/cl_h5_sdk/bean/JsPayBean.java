/*
 * Order data in public mutable fields; money is an int.
 */
package com.zenravan.cl_h5_sdk.bean;

/**
 * h5页面下单数据
 */
public class JsPayBean {
    public String order_id;
    public String product_id;
    public String product_name;
    public int money;
}
