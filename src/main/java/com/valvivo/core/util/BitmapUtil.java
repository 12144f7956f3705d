/*
 * Downloads a URL over HttpURLConnection into a local file, copying 8 KB at a time. Every failure
 * is reported as an IOException.
 */
package com.valvivo.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	/** 下载网络图片保存到 file */
	public static void getNetBitmap(Context context, String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 throws an IOException with the code and the URL, before
			// the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
			}
			InputStream is = conn.getInputStream();
			// Creates the target file, or truncates it if it already exists.
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
		} finally {
			// Runs on every path, including the non-200 throw and copy errors.
			conn.disconnect();
		}
	}
}
