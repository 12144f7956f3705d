/*
 * Static string helpers for checking phone numbers and money amounts, masking phones, reading a
 * value from a url, joining lists, and finding photo events by tag. It also builds
 * comma-terminated url strings from the application's shared upload lists, and the reset methods
 * clear those same lists.
 */
package com.valvivo.kindergaten.jxgd.util;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.PhotoEvents;
import com.valvivo.kindergaten.jxgd.bean.UpYunBean;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmptyString(String str) {
		return str == null || "".equals(str);
	}

	/** 11 位手机号：1 开头，第二位 3~9 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/** 金额：正数，最多两位小数 */
	public static boolean isMoneyFormat(String money) {
		// For example "0", "12.5" and "3.07" match, while "012", ".5" and "1.234" do not; zero
		// itself is accepted.
		return money != null && Pattern.matches("^(0|[1-9]\\d*)(\\.\\d{1,2})?$", money);
	}

	/** 隐藏手机号中间四位：138****5678 */
	public static String getHidePhoneNumber(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone == null ? "" : phone;
		}
		// Keeps the first three characters and everything from index 7 on, so "13812345678"
		// becomes "138****5678"; a longer string keeps its extra tail after the mask.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** 取 url 中 key（如 "mode="）后的值，到下一个 & 为止；没有则为 "" */
	public static String getValue(String url, String key) {
		if (url == null || key == null) {
			return "";
		}
		// Finds the first occurrence of key anywhere in the url, not only at a parameter boundary;
		// for example getValue("a?mode=1&b=2", "mode=") returns "1".
		int start = url.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = url.indexOf('&', start);
		return end < 0 ? url.substring(start) : url.substring(start, end);
	}

	/** 列表用逗号连成一个字符串 */
	public static String getListString(List<String> list) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/** 事件列表中 tag 为 methedName 的 api，没有则为 "" */
	public static String getAPIByMethodName(List<PhotoEvents> events, String methedName) {
		PhotoEvents event = getPhotoEventByMethodName(events, methedName);
		return event == null ? "" : event.getApi();
	}

	/** 事件列表中 tag 为 methedName 的事件（有多个时取最后一个），没有则为 null */
	public static PhotoEvents getPhotoEventByMethodName(List<PhotoEvents> events, String methedName) {
		PhotoEvents event = null;
		if (events != null) {
			for (PhotoEvents e : events) {
				if (e.getTag() != null && e.getTag().equals(methedName)) {
					event = e;
				}
			}
		}
		return event;
	}

	/** 上传结果列表（1 班级圈、2 亲子生活、3 班级相册）中已成功的又拍云地址，每个后跟一个逗号 */
	public static String getUploadListString(int type) {
		AppContext app = AppContext.getInstance();
		// Any type other than 1 or 2 falls through to the class album list.
		List<UpYunBean> list = type == 1 ? app.getUploadClassCircleList()
				: type == 2 ? app.getUploadParentLifeList() : app.getUploadWebList();
		StringBuilder sb = new StringBuilder();
		// Only beans with state 2 and a non-null url are kept, and each url is followed by a
		// comma, so two urls give "u1,u2," and none give "".
		for (UpYunBean bean : list) {
			if (bean.getState() == 2 && bean.getUpyunurl() != null) {
				sb.append(bean.getUpyunurl()).append(',');
			}
		}
		return sb.toString();
	}

	public static void resetUploadWebPhotoList() {
		AppContext.getInstance().getUploadWebList().clear();
	}

	public static void resetUploadClassCircleList() {
		AppContext.getInstance().getUploadClassCircleList().clear();
	}

	public static void resetUploadParentLifeList() {
		AppContext.getInstance().getUploadParentLifeList().clear();
	}
}
