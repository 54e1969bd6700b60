/*
 * Reports the answer to a server-choice request only to the log: the JSON answer at debug level,
 * or the error text at error level.
 */
package com.sylavik.sdk.business;

import android.app.Activity;
import android.util.Log;

import com.sylavik.sdk.utils.NetUtil;

import org.json.JSONObject;

/**
 * 提交服务器选择的结果, 只记录日志
 */
public class EnterServerCallback implements NetUtil.DataCallback<JSONObject> {
	public EnterServerCallback(Activity activity) {
	}

	@Override
	public void callbackSuccess(JSONObject data) {
		Log.d("EnterServerCallback", "enter server: " + data);
	}

	@Override
	public void callbackError(String error) {
		Log.e("EnterServerCallback", "enter server failed: " + error);
	}
}
