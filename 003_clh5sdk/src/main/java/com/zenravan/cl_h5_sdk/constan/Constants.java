package com.zenravan.cl_h5_sdk.constan;

/**
 * 插件常量定义
 */
public class Constants {

    /**
     * 用户插件中心
     */
    public static final int PLUGIN_TYPE_USER = 1;

    /**
     * 支付插件中心
     */
    public static final int PLUGIN_TYPE_PAY = 2;
}
