/*
 * Receives an H5 page's requests to open SDK login or payment.
 */
package com.alrano.android.h5;

/**
 * h5调用MgSdk的接口, H5AppManager实现它.
 */
public interface IH5JSCallbackMgSdk {
    void showLogin();

    void showPayment(String goodskey, String comment, String callbackID);
}
