// Stand-in for OkGo (com.lzy.okgo), which no registry serves: the members the app calls, over OkHttp 3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

	private static final OkGo INSTANCE = new OkGo();

	private OkHttpClient okHttpClient;
	private int retryCount;
	private final HttpHeaders commonHeaders = new HttpHeaders();

	private OkGo() {
	}

	public static OkGo getInstance() {
		return INSTANCE;
	}

	public static <T> PostRequest<T> post(String url) {
		return new PostRequest<T>(url);
	}

	/** Gives the singleton a plain default client until setOkHttpClient replaces it. */
	public synchronized OkGo init(Application app) {
		if (okHttpClient == null) {
			okHttpClient = new OkHttpClient();
		}
		return this;
	}

	public synchronized OkGo setOkHttpClient(OkHttpClient client) {
		okHttpClient = client;
		return this;
	}

	public synchronized OkHttpClient getOkHttpClient() {
		if (okHttpClient == null) {
			throw new IllegalStateException("OkGo.getInstance().init(application) was not called");
		}
		return okHttpClient;
	}

	public OkGo setRetryCount(int count) {
		// A negative count becomes 0 here, while OkGo's setRetryCount throws
		// IllegalArgumentException for a negative count.
		retryCount = Math.max(0, count);
		return this;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public OkGo addCommonHeaders(HttpHeaders headers) {
		commonHeaders.putAll(headers);
		return this;
	}

	public HttpHeaders getCommonHeaders() {
		return commonHeaders;
	}
}
