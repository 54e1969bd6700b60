/*
 * Handles a login answer. On success it copies loginAccount, userId and gameCode into the shared
 * UserInformation and saves the login type for the next automatic login. On failure it only logs.
 */
package com.sylavik.sdk.business;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import org.json.JSONObject;

/**
 * 登录结果: 成功时填入UserInformation, 并保存登录类型供下次自动登录
 */
public class LoginCallBack implements NetUtil.DataCallback<JSONObject> {
	private final Activity activity;
	/**
	 * Must be set through setLoginType before callbackSuccess runs, because saving it calls name()
	 * on it.
	 */
	private UserType loginType;

	public LoginCallBack(Activity activity, Bundle param) {
		this.activity = activity;
	}

	public void setLoginType(UserType loginType) {
		this.loginType = loginType;
	}

	@Override
	public void callbackSuccess(JSONObject data) {
		UserInformation user = UserInformation.getInstance();
		user.setLOGIN_ACCOUNT(data.optString("loginAccount"));
		user.setUserId(data.optString("userId"));
		user.setGameCode(data.optString("gameCode"));
		SharedPreferencesHelper.getInstance().setUserType(activity, loginType);
	}

	@Override
	public void callbackError(String error) {
		Log.e("LoginCallBack", "login failed: " + error);
	}
}
