// Stand-in for xUtils 2 written for this project: the answer that HttpUtils hands to RequestCallBack.onSuccess (the body as a String).
package com.lidroid.xutils.http;

/**
 * Holds only the result; xUtils' ResponseInfo also gives the status code, reason phrase and
 * content length.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
