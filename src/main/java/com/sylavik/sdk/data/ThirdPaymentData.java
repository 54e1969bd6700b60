/*
 * Carries userId, roleLevel, sign and time for a third-party payment status query.
 */
package com.sylavik.sdk.data;

import android.os.Bundle;

/**
 * 查询第三方支付状态的数据
 */
public class ThirdPaymentData extends HttpRequestEntity {
	public ThirdPaymentData(String userId, String roleLevel, String sign, String time) {
		super(new Bundle());
		params.putString("userId", userId);
		params.putString("roleLevel", roleLevel);
		params.putString("sign", sign);
		params.putString("time", time);
	}
}
