/*
 * Declares the callback through which request results are delivered.
 */
package com.sylavik.sdk.utils;

public class NetUtil {
	/**
	 * 请求的结果: 成功时的应答, 或失败的原因
	 */
	public interface DataCallback<T> {
		void callbackSuccess(T data);

		void callbackError(String error);
	}
}
