// Stand-in for lite-http 1.x's Response: status, headers, body text and failure of a request.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;

public class Response {

	private HttpStatus mStatus;
	private NameValuePair[] mHeaders;
	private String mString;
	private HttpException mException;

	public HttpStatus getStatus() {
		return mStatus;
	}

	public void setStatus(HttpStatus status) {
		mStatus = status;
	}

	public NameValuePair[] getHeaders() {
		return mHeaders;
	}

	public void setHeaders(NameValuePair[] headers) {
		mHeaders = headers;
	}

	/** The body text; for an error status, the server's error text; null when nothing was read. */
	public String getString() {
		return mString;
	}

	public void setString(String string) {
		mString = string;
	}

	public HttpException getException() {
		return mException;
	}

	public void setException(HttpException e) {
		mException = e;
	}

	@Override
	public String toString() {
		return mString == null ? "" : mString;
	}
}
