// Stand-in for lite-http 1.x's UrlEncodedFormBody: a form body, UTF-8 URL-encoded.
package com.litesuits.http.request.content;

import com.litesuits.http.data.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlEncodedFormBody {

	private final String mContent;

	public UrlEncodedFormBody(List<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair p : list) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		mContent = sb.toString();
	}

	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public byte[] getBytes() {
		try {
			return mContent.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
