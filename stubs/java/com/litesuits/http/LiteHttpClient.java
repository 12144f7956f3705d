// Stand-in for lite-http 1.x's LiteHttpClient: real HTTP over HttpURLConnection.
package com.litesuits.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.parser.DataParser;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiteHttpClient {

	private final Context mContext;

	private LiteHttpClient(Context context) {
		mContext = context;
	}

	public static LiteHttpClient newApacheHttpClient(Context context) {
		return new LiteHttpClient(context);
	}

	/** Runs the request on the calling thread; a failure is held by the response. */
	public Response execute(Request req) {
		Response res = new Response();
		HttpURLConnection conn = null;
		try {
			conn = connect(req.getUrl(), req.getMethod(), req.getHttpBody(), res);
			res.setString(readString(conn.getInputStream(), charsetOf(conn)));
		} catch (HttpException e) {
			res.setException(e);
		} catch (IOException e) {
			res.setException(netException(e));
		} finally {
			if (conn != null) conn.disconnect();
		}
		return res;
	}

	/** Hands the body stream of a successful answer to the parser; null on failure. */
	public <T> T execute(String url, DataParser<T> parser, HttpMethod method) {
		HttpURLConnection conn = null;
		try {
			conn = connect(url, method, null, new Response());
			return parser.readFromNetStream(conn.getInputStream(), conn.getContentLengthLong(), charsetOf(conn));
		} catch (Exception e) {
			Log.w("LiteHttpClient", "request failed: " + url, e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private HttpURLConnection connect(String url, HttpMethod method, UrlEncodedFormBody body, Response res)
			throws HttpException, IOException {
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
		}
		if (u == null || !u.getProtocol().startsWith("http")) {
			throw new HttpClientException(HttpClientException.ClientException.IllegalUrl, "illegal url: " + url);
		}
		if (mContext != null) {
			NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				throw new HttpNetException(HttpNetException.NetException.NetworkDisabled, null);
			}
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method.name().toUpperCase(Locale.US));
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", body.getContentType());
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes());
			os.close();
		}
		HttpStatus status = new HttpStatus(conn.getResponseCode(), conn.getResponseMessage());
		res.setStatus(status);
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (h.getKey() != null) {
				for (String v : h.getValue()) headers.add(new NameValuePair(h.getKey(), v));
			}
		}
		res.setHeaders(headers.toArray(new NameValuePair[headers.size()]));
		if (status.getCode() >= 400) {
			InputStream err = conn.getErrorStream();
			res.setString(err == null ? "" : readString(err, charsetOf(conn)));
			conn.disconnect();
			throw new HttpServerException(status.getCode() >= 500 ? HttpServerException.ServerException.ServerInnerError
					: HttpServerException.ServerException.ServerRejectClient, status);
		}
		return conn;
	}

	private static HttpNetException netException(IOException e) {
		boolean unreachable = e instanceof ConnectException || e instanceof UnknownHostException
				|| e instanceof NoRouteToHostException;
		return new HttpNetException(unreachable ? HttpNetException.NetException.UnReachable
				: HttpNetException.NetException.NetworkError, e);
	}

	private static String charsetOf(HttpURLConnection conn) {
		String type = conn.getContentType();
		int i = type == null ? -1 : type.toLowerCase(Locale.US).indexOf("charset=");
		return i < 0 ? "UTF-8" : type.substring(i + 8).split(";")[0].trim().replace("\"", "");
	}

	private static String readString(InputStream is, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
			return out.toString(charset);
		} finally {
			is.close();
		}
	}
}
