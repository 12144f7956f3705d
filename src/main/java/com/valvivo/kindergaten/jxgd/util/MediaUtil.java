/*
 * Media helpers: ask the system media scanner to index a saved file, and show a millisecond
 * duration as minutes and seconds.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.content.Intent;
import android.net.Uri;

import com.valvivo.kindergaten.jxgd.AppContext;

import java.io.File;

public class MediaUtil {
    /**
     * 存储图片或视频文件时调用此方法通知系统更新媒体库
     *
     * @param imgPath 路径
     */
    public static void checkMedia(String imgPath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(imgPath));
        intent.setData(uri);
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * 把毫秒数显示为 分:秒，例如 125000 显示为 02:05；负数按 0 显示
     */
    public static String formatTime(int time) {
        // Integer division truncates, so 1999 ms shows as "00:01", and minutes are never folded
        // into hours: 3600000 ms gives "60:00".
        int seconds = Math.max(time, 0) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
