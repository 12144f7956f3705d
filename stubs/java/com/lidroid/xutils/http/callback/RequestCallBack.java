// Stand-in for xUtils 2 written for this project: what HttpUtils reports to, on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** Upload progress in bytes of the request body. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is the answer's body, or the error's message when there was none. */
	public abstract void onFailure(HttpException error, String msg);

	public void onCancelled() {
	}
}
