// Stand-in for lite-http 1.x's HttpNetException: no network, host unreachable, or transfer broken.
package com.litesuits.http.exception;

public class HttpNetException extends HttpException {

	public enum NetException { NetworkDisabled, UnReachable, NetworkError }

	private final NetException mType;

	public HttpNetException(NetException type, Throwable cause) {
		super(cause == null ? type.name() : type + ": " + cause, cause);
		mType = type;
	}

	public NetException getExceptionType() {
		return mType;
	}
}
