/*
 * Lists device videos from MediaStore, newest modified first, keeping only entries whose file
 * still exists and whose duration is at most five minutes. It also forwards CC video thumbnail
 * requests to AppServer.
 */
package com.valvivo.kindergaten.jxgd.square.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.square.entity.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频工具：本地视频列表、CC视频封面
 */
public class VideoUtil {

	/** 只列出5分钟以内的视频 */
	private static final int MAX_DURATION = 5 * 60 * 1000;
	private static VideoUtil instance;

	public static VideoUtil getInstance() {
		if (instance == null) {
			instance = new VideoUtil();
		}
		return instance;
	}

	/**
	 * 手机里5分钟以内的视频，新的在前；没有时返回null
	 */
	public List<Video> getVideoList() {
		// This column order fixes the cursor indexes read below, from 0 for the path to 5 for the
		// MIME type.
		String[] columns = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.MIME_TYPE };
		Cursor cursor = AppContext.getInstance().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return null;
		}
		List<Video> list = new ArrayList<Video>();
		while (cursor.moveToNext()) {
			Video video = new Video();
			video.setPath(cursor.getString(0));
			video.setSize(cursor.getLong(1));
			video.setDuration(cursor.getInt(2));
			video.setWidth(cursor.getInt(3));
			video.setHeight(cursor.getInt(4));
			video.setType(cursor.getString(5));
			// Durations are in milliseconds, as is MAX_DURATION (300000), so 299999 is kept and
			// 300001 dropped; stale index entries with no file are skipped.
			if (video.getPath() != null && new File(video.getPath()).exists() && video.getDuration() <= MAX_DURATION) {
				list.add(video);
			}
		}
		cursor.close();
		// Returns null rather than an empty list when nothing qualifies.
		return list.isEmpty() ? null : list;
	}

	/** CC视频的封面地址，由 listener 收到 */
	public void getCCVideoThumbnail(OnAppRequestListener listener, String videoId) {
		// The thumbnail reaches the caller only through the listener; this method returns nothing.
		AppServer.getInstance().getCCVideoThumbnail(videoId, listener);
	}
}
