// Stand-in for lite-http 1.x's HttpResponseHandler: success or failure callback of an async request.
package com.litesuits.http.response.handler;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpResponseHandler {

	public final void handleResponse(Response res) {
		if (res.getException() == null) {
			onSuccess(res, res.getStatus(), res.getHeaders());
		} else {
			onFailure(res, res.getException());
		}
	}

	protected abstract void onSuccess(Response res, HttpStatus status, NameValuePair[] headers);

	protected abstract void onFailure(Response res, HttpException e);
}
