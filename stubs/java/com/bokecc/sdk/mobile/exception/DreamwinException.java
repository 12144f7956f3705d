// Stand-in for CC video's DreamwinException (video cloud, not rebuilt): an upload failure.
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {

	public DreamwinException(String message) {
		super(message);
	}
}
