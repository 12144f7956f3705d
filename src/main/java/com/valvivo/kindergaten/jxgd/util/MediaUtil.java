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
        // Asks the media scanner to index the file at imgPath so it shows up in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(imgPath));
        intent.setData(uri);
        AppContext.getInstance().sendBroadcast(intent);
    }
}
