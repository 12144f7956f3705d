/*
 * Static helpers used across the app: MD5 hashing, package version lookup, device id, connectivity
 * and running-service checks, URL placeholder filling from the logged-in account, push client id
 * reporting, and reads of saved home-page rows from the local database. Most lookups turn failures
 * into an empty string, 0, false or null instead of throwing, so callers must check for these
 * values.
 */
package com.valvivo.kindergaten.jxgd.util;

import com.valvivo.core.log.UtilsLog;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.MainCustomBean;
import com.valvivo.kindergaten.jxgd.bean.MainUrlBean;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;

import java.security.MessageDigest;
import java.util.List;

/**
 * 应用工具：版本、网络、设备、签名、网页地址
 */
public class AppUtils {

	/** 32 位小写 MD5 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure gives an empty string, not an exception.
			return "";
		}
	}

	/**
	 * Delegates to md5, so both names give identical output.
	 */
	public static String Md5(String text) {
		return md5(text);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A missing package and a null versionName both become an empty string.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getVersionName() {
		return getVersionName(AppContext.getInstance());
	}

	public static int getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 when the package cannot be found.
		return info == null ? 0 : info.versionCode;
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may come back null, and an empty string is returned instead.
		return id == null ? "" : id;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Any connected active network counts, whatever its type.
		return info != null && info.isConnected();
	}

	public static boolean isWifiNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only for a connected Wi-Fi network, so mobile data gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 名为 className 的服务是否在运行 */
	public static boolean isServiceWork(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are checked, and class names must match exactly,
		// including the package.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (service.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 网页地址中的占位符换成当前账号与客户端的值 */
	public static String replaceUnifiedUrl(String url) {
		if (url == null) {
			return "";
		}
		AccountInfo info = AppServer.getInstance().getAccountInfo();
		// hxuid takes the same uid value as uid, and client is always 1.
		String[][] values = { { "uid", "" + info.getUid() }, { "kid", "" + info.getKid() },
				{ "cid", "" + info.getCid() }, { "role", "" + info.getRole() }, { "hxuid", "" + info.getUid() },
				{ "appver", getVersionName() }, { "client", "1" } };
		for (String[] v : values) {
			// Both brace and bracket forms are replaced: with uid 5 and kid 7, "a?u={uid}&k=[kid]"
			// becomes "a?u=5&k=7". Unknown placeholders stay as they are.
			url = url.replace("{" + v[0] + "}", v[1]).replace("[" + v[0] + "]", v[1]);
		}
		return url;
	}

	/** 登录后把本机的推送 clientid 报给服务器 */
	public static void upDateClientId(int relationship) {
		// Sends an empty id when nothing is stored under clientid.
		String clientId = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("clientid", "");
		AppServer.getInstance().updateClientId(AppServer.getInstance().getAccountInfo().getUid(), relationship,
				clientId, new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						// The server's answer is only logged; nothing is retried.
						UtilsLog.i("AppUtils", "updateClientId: " + code + " " + message);
					}
				});
	}

	/** 首页保存的各模块地址 */
	public static MainUrlBean getAppUrl() {
		try {
			// First row of the MainUrlBean table, or null when the table is empty or the read
			// fails.
			return DbHelper.getDB(AppContext.getInstance()).findFirst(MainUrlBean.class);
		} catch (DbException e) {
			return null;
		}
	}

	/** 首页自定义数据（maincustom 表）里名为 key 的文字：home_title 或 master_list_title，没有时为空串 */
	public static String getCustomString(String key) {
		try {
			MainCustomBean custom = DbHelper.getDB(AppContext.getInstance()).findFirst(MainCustomBean.class);
			// Only these two keys are recognised. Any other key, a missing row or a database error
			// falls through to the empty string.
			if (custom != null && "home_title".equals(key)) {
				return custom.getHome_title();
			}
			if (custom != null && "master_list_title".equals(key)) {
				return custom.getMaster_list_title();
			}
		} catch (DbException e) {
			UtilsLog.e("AppUtils", "getCustomString: " + e.getMessage());
		}
		return "";
	}
}
