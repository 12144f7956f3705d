// Stand-in for lite-http 1.x's NameValuePair: a form field or header.
package com.litesuits.http.data;

public class NameValuePair {

	private final String mName;
	private final String mValue;

	public NameValuePair(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return mName + "=" + mValue;
	}
}
