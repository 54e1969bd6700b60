/*
 * Keeps the SDK's own settings in the private preference file sylavik_sdk: the server code, and
 * the last login type stored by its enum name.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylavik.sdk.data.UserType;

/**
 * SDK自己的存储: 服务器号和上次登录的用户类型
 */
public class SharedPreferencesHelper {
	private static final String PREFS_NAME = "sylavik_sdk";
	private static final SharedPreferencesHelper instance = new SharedPreferencesHelper();

	public static SharedPreferencesHelper getInstance() {
		return instance;
	}

	SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setServerCode(Context context, String serverCode) {
		prefs(context).edit().putString("serverCode", serverCode).apply();
	}

	public void setUserType(Context context, UserType userType) {
		prefs(context).edit().putString("userType", userType.name()).apply();
	}

	/**
	 * 上次登录的用户类型, 没有时为匿名
	 */
	public UserType getUserType(Context context) {
		// With nothing stored this yields ANYNOMOUS_TYPE. A stored name that matches no UserType
		// makes valueOf throw IllegalArgumentException.
		return UserType.valueOf(prefs(context).getString("userType", UserType.ANYNOMOUS_TYPE.name()));
	}
}
