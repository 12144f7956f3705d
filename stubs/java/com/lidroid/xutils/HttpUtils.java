// Stand-in for xUtils 2 written for this project: sends form requests with HttpURLConnection on a background thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpUtils {

	private int mTimeout = 15 * 1000;
	private int mSoTimeout = 15 * 1000;

	/** Connect timeout in ms. */
	public HttpUtils configTimeout(int timeout) {
		mTimeout = timeout;
		return this;
	}

	/** Read timeout in ms. */
	public HttpUtils configSoTimeout(int timeout) {
		mSoTimeout = timeout;
		return this;
	}

	/**
	 * Sends params url-encoded, or as multipart/form-data when they hold a file. A 2xx answer goes to
	 * onSuccess with the body as a String, any other answer or error to onFailure; the callbacks run
	 * on the main thread.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(mTimeout);
				conn.setReadTimeout(mSoTimeout);
				conn.setRequestMethod(method.name());
				conn.setDoOutput(true);
				write(conn, params == null ? new RequestParams() : params, main, callBack);
				int code = conn.getResponseCode();
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
					in.close();
				}
				String result = body.toString("UTF-8");
				HttpException error = new HttpException(code + " " + conn.getResponseMessage());
				main.post(() -> {
					if (code / 100 == 2) callBack.onSuccess(new ResponseInfo<T>(cast(result)));
					else callBack.onFailure(error, result.isEmpty() ? error.getMessage() : result);
				});
			} catch (Exception e) {
				main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object value) {
		return (T) value;
	}

	private static void write(HttpURLConnection conn, RequestParams params, Handler main, RequestCallBack<?> callBack) throws IOException {
		List<Object> parts = new ArrayList<Object>(); // byte[] and File
		boolean multipart = false;
		for (Object[] param : params.getBodyParams()) multipart |= param[1] instanceof File;
		if (multipart) {
			String boundary = "----xutils" + System.nanoTime();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Object[] param : params.getBodyParams()) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"";
				if (param[1] instanceof File) {
					parts.add((head + "; filename=\"" + ((File) param[1]).getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					parts.add(param[1]);
					parts.add("\r\n".getBytes("UTF-8"));
				} else {
					parts.add((head + "\r\n\r\n" + (param[1] == null ? "" : param[1]) + "\r\n").getBytes("UTF-8"));
				}
			}
			parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			for (Object[] param : params.getBodyParams()) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) param[0], "UTF-8"))
						.append('=').append(URLEncoder.encode(param[1] == null ? "" : (String) param[1], "UTF-8"));
			}
			parts.add(form.toString().getBytes("UTF-8"));
		}
		long total = 0;
		for (Object part : parts) total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long current = 0;
		byte[] buffer = new byte[64 * 1024];
		for (Object part : parts) {
			InputStream in = part instanceof File ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part);
			try {
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
					long sent = current += n;
					long size = total;
					// onLoading is posted for every chunk of up to 64 KB, with no rate limit;
					// xUtils 2 throttles progress by the callback's rate.
					main.post(() -> callBack.onLoading(size, sent, true));
				}
			} finally {
				in.close();
			}
		}
		out.close();
	}
}
