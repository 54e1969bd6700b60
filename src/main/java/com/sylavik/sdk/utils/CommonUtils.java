/*
 * Gives the current time in milliseconds, the app's version code, and MD5 through CommonUtil.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {
	public static String getSystemTimeMillis() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 应用的版本号
	 */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name yields an empty string instead of an exception.
			return "";
		}
	}

	public static String getMd5EncryptionStr(String s) {
		return CommonUtil.getMd5Str(s);
	}
}
