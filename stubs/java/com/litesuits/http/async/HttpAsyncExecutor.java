// Stand-in for lite-http 1.x's HttpAsyncExecutor: runs a request on a background thread, answers on the main thread.
package com.litesuits.http.async;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

public class HttpAsyncExecutor {

	private final LiteHttpClient mClient;

	private HttpAsyncExecutor(LiteHttpClient client) {
		mClient = client;
	}

	public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
		return new HttpAsyncExecutor(client);
	}

	public void execute(final Request req, final HttpResponseHandler handler) {
		new Thread("lite-http") {
			@Override
			public void run() {
				final Response res = mClient.execute(req);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.handleResponse(res);
					}
				});
			}
		}.start();
	}
}
