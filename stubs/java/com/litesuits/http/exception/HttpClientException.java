// Stand-in for lite-http 1.x's HttpClientException: the request could not be made (bad URL).
package com.litesuits.http.exception;

public class HttpClientException extends HttpException {

	public enum ClientException { IllegalUrl }

	private final ClientException mType;

	public HttpClientException(ClientException type, String message) {
		super(type + ": " + message, null);
		mType = type;
	}

	public ClientException getExceptionType() {
		return mType;
	}
}
