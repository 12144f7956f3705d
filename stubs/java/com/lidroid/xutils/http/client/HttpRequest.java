// Stand-in for xUtils 2 written for this project: holds the request methods that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only POST here; xUtils' HttpMethod also has GET, PUT, DELETE and others.
	 */
	public enum HttpMethod {
		POST
	}
}
