// Stand-in for Umeng analytics' MobclickAgent (an analytics service; the published jar's classes lack the stack map frames the JVM verifier needs): logs page visits.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Both methods only log here; Umeng's real agent also records session and page statistics and
 * sends them to its service.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}
}
