/*
 * Reports the kind of active network as 0, 1 or 2, read from the platform connectivity service.
 */
package com.valvivo.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用工具：网络状态
 */
public class AppUtil {

	/**
	 * 当前网络：0 无网络，1 WIFI，2 移动网络
	 */
	public static int checkNetwork(Context context) {
		if (context == null) {
			return 0;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected type other than WIFI gives 2, not only mobile data.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
