/*
 * Logger that passes d and i straight to android.util.Log and returns the value Log returns.
 */
package com.valvivo.core.photo.imagescan.photoview.log;

import android.util.Log;

/**
 * 默认日志：交给 android.util.Log
 */
public class LoggerDefault implements Logger {

	@Override
	public int d(String tag, String msg) {
		return Log.d(tag, msg);
	}

	@Override
	public int i(String tag, String msg) {
		return Log.i(tag, msg);
	}
}
