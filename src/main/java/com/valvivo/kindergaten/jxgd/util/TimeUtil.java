/*
 * Formats "yyyy-MM-dd HH:mm:ss" timestamps for display, measuring today and yesterday from local
 * midnight on the device clock; every call builds a new SimpleDateFormat.
 */
package com.valvivo.kindergaten.jxgd.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

	/** 昨天的最后一毫秒（今天 0 点减 1 毫秒） */
	public static long getYesterdayMaxTimeMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Subtracting 1 from today's midnight gives the last millisecond of the previous day;
		// getFormatTime3 adds the 1 back to get today's midnight.
		return calendar.getTimeInMillis() - 1;
	}

	/** 当前时间，如 2016-05-01 08:30:00 */
	public static String getYMDHMS() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static Date parse(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
		} catch (Exception e) {
			// Any parse failure gives null, and callers then return the input string unchanged.
			return null;
		}
	}

	/** 评论时间，如 05-01 08:30；无法解析时原样返回 */
	public static String getFormatTime1(String time) {
		Date date = time == null ? null : parse(time);
		return date == null ? time : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** 帖子时间：今天 08:30、昨天 08:30、今年 05-01 08:30，更早 2015-05-01；无法解析时原样返回 */
	public static String getFormatTime3(String time) {
		Date date = time == null ? null : parse(time);
		if (date == null) {
			return time;
		}
		long today = getYesterdayMaxTimeMillis() + 1;
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (date.getTime() >= today) {
			return "今天 " + hm;
		} else if (date.getTime() >= today - 24 * 3600 * 1000L) {
			return "昨天 " + hm;
		}
		String year = new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date());
		// The current-year check compares the start of the input text, not the parsed date.
		return time.startsWith(year) ? new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date)
				: new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
