// Stand-in for xUtils 2 written for this project: the form fields and files of an HttpUtils request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only body fields and files; xUtils' RequestParams also takes headers and query-string
 * parameters.
 */
public class RequestParams {

	/** Name and value (a String or a File) pairs, in the order added. */
	private final List<Object[]> mBody = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		mBody.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		mBody.add(new Object[] { name, file });
	}

	public List<Object[]> getBodyParams() {
		return mBody;
	}
}
