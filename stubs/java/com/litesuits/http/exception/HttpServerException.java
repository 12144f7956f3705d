// Stand-in for lite-http 1.x's HttpServerException: the server answered with an error status.
package com.litesuits.http.exception;

import com.litesuits.http.data.HttpStatus;

public class HttpServerException extends HttpException {

	public enum ServerException { ServerRejectClient, ServerInnerError }

	private final ServerException mType;
	private final HttpStatus mStatus;

	public HttpServerException(ServerException type, HttpStatus status) {
		super(type + ": " + status, null);
		mType = type;
		mStatus = status;
	}

	public ServerException getExceptionType() {
		return mType;
	}

	public HttpStatus getHttpStatus() {
		return mStatus;
	}
}
