// Stand-in for lite-http 1.x's HttpStatus: the status line of an answer.
package com.litesuits.http.data;

public class HttpStatus {

	private final int mCode;
	private final String mDescription;

	public HttpStatus(int code, String description) {
		mCode = code;
		mDescription = description;
	}

	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return mCode + " " + mDescription;
	}
}
