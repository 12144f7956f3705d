// Stand-in for lite-http 1.x's Request: URL, method and body of a request.
package com.litesuits.http.request;

import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;

public class Request {

	private final String mUrl;
	private HttpMethod mMethod = HttpMethod.Get;
	private UrlEncodedFormBody mHttpBody;

	public Request(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public HttpMethod getMethod() {
		return mMethod;
	}

	public Request setMethod(HttpMethod method) {
		mMethod = method;
		return this;
	}

	public UrlEncodedFormBody getHttpBody() {
		return mHttpBody;
	}

	public Request setHttpBody(UrlEncodedFormBody body) {
		mHttpBody = body;
		return this;
	}
}
