/*
 * Lazily creates one shared instance, without synchronization, whose single method opens the
 * system video capture screen; the recording comes back through the activity's onActivityResult
 * with the given request code.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 界面跳转的公用方法
 */
public class ViewUtil {

	private static ViewUtil viewUtil;

	public static ViewUtil getInstance() {
		if (viewUtil == null) {
			viewUtil = new ViewUtil();
		}
		return viewUtil;
	}

	/** 打开视频录制，结果回到 requestCode */
	public void startRecordActivity(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		activity.startActivityForResult(intent, requestCode);
	}
}
