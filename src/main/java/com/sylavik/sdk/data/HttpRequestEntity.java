/*
 * Wraps the Bundle of fields a request submits. Subclasses fill it in their constructors, and
 * DoRequestUtils posts each entry as a form field.
 */
package com.sylavik.sdk.data;

import android.os.Bundle;

/**
 * 请求要提交的字段
 */
public class HttpRequestEntity {
	protected final Bundle params;

	public HttpRequestEntity(Bundle params) {
		this.params = params;
	}

	public Bundle getParams() {
		return params;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append("{");
		for (String key : params.keySet()) {
			sb.append(key).append("=").append(params.get(key)).append(",");
		}
		return sb.append("}").toString();
	}
}
