/*
 * Lifecycle names as string constants; each value is the exact Activity callback method name, such
 * as onCreate.
 */
package com.zenravan.cl_h5_sdk.constan;

/**
 * 生命周期常量
 */
public class CLCode {
    public static final String CREATE = "onCreate";
    public static final String START = "onStart";
    public static final String RESUME = "onResume";
    public static final String RESTART = "onRestart";
    public static final String PAUSE = "onPause";
    public static final String STOP = "onStop";
    public static final String DESTROY = "onDestroy";
}
