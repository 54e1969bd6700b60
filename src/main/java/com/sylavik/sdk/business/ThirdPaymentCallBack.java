package com.sylavik.sdk.business;

import com.sylavik.sdk.utils.NetUtil;

import org.json.JSONObject;

/**
 * 第三方支付状态的结果, 由调用者实现
 */
public abstract class ThirdPaymentCallBack implements NetUtil.DataCallback<JSONObject> {
}
