/*
 * Carries the server-selection fields loginAccount, serverCode, time and sign, each put into the
 * Bundle under that key.
 */
package com.sylavik.sdk.data;

import android.os.Bundle;

/**
 * 选择服务器的统计数据
 */
public class StatisticsData extends HttpRequestEntity {
	public StatisticsData(String loginAccount, String serverCode, String time, String sign) {
		super(new Bundle());
		params.putString("loginAccount", loginAccount);
		params.putString("serverCode", serverCode);
		params.putString("time", time);
		params.putString("sign", sign);
	}
}
