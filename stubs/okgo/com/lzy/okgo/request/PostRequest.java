// Stand-in for OkGo's PostRequest (com.lzy.okgo), which no registry serves: a form POST through OkHttp,
// retried on I/O failure, whose outcome is handed to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest<T> {

	private final String url;
	private final FormBody.Builder form = new FormBody.Builder();

	public PostRequest(String url) {
		this.url = url;
	}

	public PostRequest<T> params(String key, String value) {
		form.add(key, value == null ? "" : value);
		return this;
	}

	public void execute(final StringCallback callback) {
		final OkGo okGo = OkGo.getInstance();
		Request.Builder request = new Request.Builder().url(url).post(form.build());
		for (Map.Entry<String, String> header : okGo.getCommonHeaders().toMap().entrySet()) {
			request.header(header.getKey(), header.getValue());
		}
		send(okGo.getOkHttpClient().newCall(request.build()), okGo.getRetryCount(), callback);
	}

	private void send(Call call, final int retriesLeft, final StringCallback callback) {
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call failed, IOException e) {
				if (retriesLeft > 0 && !failed.isCanceled()) {
					send(failed.clone(), retriesLeft - 1, callback);
				} else {
					deliver(callback, null, e);
				}
			}

			@Override
			public void onResponse(Call done, okhttp3.Response response) {
				try {
					String body = response.body() == null ? null : response.body().string();
					deliver(callback, body, response.isSuccessful() ? null
							: new IOException("HTTP " + response.code() + " " + response.message()));
				} catch (IOException e) {
					onFailure(done, e);
				} finally {
					response.close();
				}
			}
		});
	}

	/**
	 * Only onSuccess or onError is called here, while OkGo's own requests also call onStart before
	 * sending and onFinish after either outcome.
	 */
	private static void deliver(final StringCallback callback, final String body, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response<String> response = new Response<String>(body, error);
				if (error == null) {
					callback.onSuccess(response);
				} else {
					callback.onError(response);
				}
			}
		});
	}
}
