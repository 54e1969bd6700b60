/*
 * Pairs a request URL with the entity whose fields are posted to it. The context argument is
 * accepted but not stored.
 */
package com.sylavik.sdk.data;

import android.content.Context;

/**
 * 一次请求: 地址和要提交的数据
 */
public class RequestModel {
	private final String url;
	private final HttpRequestEntity entity;

	public RequestModel(String url, Context context, HttpRequestEntity entity) {
		this.url = url;
		this.entity = entity;
	}

	public String getUrl() {
		return url;
	}

	public HttpRequestEntity getEntity() {
		return entity;
	}
}
