/*
 * Saves the server code to the app's default shared preferences, a different file from the one
 * SharedPreferencesHelper writes.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 应用自己的存储
 */
public class ApplicationPrefUtils {
	public static void setServerCode(Context context, String serverCode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("serverCode", serverCode).apply();
	}
}
