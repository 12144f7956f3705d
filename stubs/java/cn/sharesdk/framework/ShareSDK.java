// Stand-in for ShareSDK's ShareSDK (share service, not rebuilt): start and stop do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
