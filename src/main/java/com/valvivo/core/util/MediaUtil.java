/*
 * Asks the system media scanner to index one file path, so a newly saved image or video shows up
 * in the media store.
 */
package com.valvivo.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MediaUtil {

	/** 存储图片或视频后通知系统媒体库扫描该文件 */
	public static void checkMedia(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}
}
