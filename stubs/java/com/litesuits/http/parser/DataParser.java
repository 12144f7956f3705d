// Stand-in for lite-http 1.x's DataParser: turns an answer's body stream into data.
package com.litesuits.http.parser;

import java.io.IOException;
import java.io.InputStream;

public abstract class DataParser<T> {

	public final T readFromNetStream(InputStream is, long contentLength, String charset) throws IOException {
		return parseData(is, contentLength, charset);
	}

	protected abstract T parseData(InputStream is, long contentLength, String charset) throws IOException;
}
