// Stand-in for lite-http 1.x's HttpExceptionHandler: hands an HttpException to the callback of its kind.
package com.litesuits.http.response.handler;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;

public abstract class HttpExceptionHandler {

	public void handleException(HttpException e) {
		if (e instanceof HttpClientException) {
			onClientException((HttpClientException) e, ((HttpClientException) e).getExceptionType());
		} else if (e instanceof HttpNetException) {
			onNetException((HttpNetException) e, ((HttpNetException) e).getExceptionType());
		} else if (e instanceof HttpServerException) {
			HttpServerException se = (HttpServerException) e;
			onServerException(se, se.getExceptionType(), se.getHttpStatus());
		}
	}

	protected abstract void onClientException(HttpClientException e, HttpClientException.ClientException type);

	protected abstract void onNetException(HttpNetException e, HttpNetException.NetException type);

	protected abstract void onServerException(HttpServerException e, HttpServerException.ServerException type, HttpStatus status);
}
