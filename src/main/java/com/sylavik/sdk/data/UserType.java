/*
 * Lists the login types; SharedPreferencesHelper stores them by name.
 */
package com.sylavik.sdk.data;

/**
 * 用户登录类型
 */
public enum UserType {
	ANYNOMOUS_TYPE, FACEBOOK_TYPE
}
