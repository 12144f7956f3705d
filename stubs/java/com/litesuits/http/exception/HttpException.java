// Stand-in for lite-http 1.x's HttpException: base of its failure kinds.
package com.litesuits.http.exception;

public abstract class HttpException extends Exception {

	protected HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
