/*
 * Formats milliseconds as zero-padded minutes:seconds; leftover milliseconds are dropped.
 */
package com.valvivo.core.util;

import java.util.Locale;

/**
 * 时间格式工具
 */
public class TimeUtil {

	/** 毫秒数格式化为 分:秒，如 83000 为 01:23 */
	public static String getMS(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
