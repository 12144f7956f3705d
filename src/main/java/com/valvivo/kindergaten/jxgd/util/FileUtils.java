/*
 * File helpers for size and deletion, a timestamped path for new videos, and two JPEG re-encode
 * presets. Both presets share compress, which downsamples by powers of two until the longer side
 * fits the limit.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具：大小、删除文件与目录
 */
public class FileUtils {

	/** 文件大小（字节），不存在时为0 */
	public static long getFileSize(String path) {
		File file = new File(path);
		// Directories and missing paths both give 0.
		return file.isFile() ? file.length() : 0;
	}

	public static boolean deleteFileByPath(String path) {
		// A null path gives false. A directory that still has files in it is not removed by this
		// call.
		return path != null && new File(path).delete();
	}

	public static boolean deleteFile(String path) {
		return deleteFileByPath(path);
	}

	/** 删除目录及其下所有文件 */
	public static void deleteDirectory(String path) {
		deleSDFolder(new File(path));
	}

	/**
	 * Deletes children depth-first, so each folder is empty when its own delete runs. A plain file
	 * has no children and is deleted directly, and failures are ignored.
	 */
	public static void deleSDFolder(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleSDFolder(child);
			}
		}
		file.delete();
	}

	/** 新录制视频的存放路径（文件夹不存在时建好） */
	public static String newOutgoingFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "jxgd/video");
		dir.mkdirs();
		// Named by millisecond time, so two calls in the same millisecond return the same path.
		return new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
	}

	/** 普通画质：长边不超过 1280，质量 80，存进 dir，返回新路径（失败时返回原路径） */
	public static String saveAsCommon(String imgPath, String dir) {
		return compress(imgPath, dir, 1280, 80);
	}

	/** 高清画质：长边不超过 2560，质量 95 */
	public static String saveAsHd(Context context, String imgPath, String dir) {
		return compress(imgPath, dir, 2560, 95);
	}

	private static String compress(String imgPath, String dir, int maxSide, int quality) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opt);
		int sample = 1;
		// For 4000x3000 with a limit of 1280: 4000 > 1280 gives sample 2, 2000 > 1280 gives 4, and
		// 1000 fits, so the decoded long side is at most the limit.
		while (Math.max(opt.outWidth, opt.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds, so this decode returns pixels.
		opt = new BitmapFactory.Options();
		opt.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opt);
		if (bitmap == null) {
			return imgPath;
		}
		new File(dir).mkdirs();
		// The time prefix keeps repeated saves of one source apart, and ".jpg" is appended to the
		// whole name, so a.png becomes <millis>_a.png.jpg.
		File out = new File(dir, System.currentTimeMillis() + "_" + new File(imgPath).getName() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return imgPath;
		} finally {
			// The decoded bitmap is recycled on both the success and the failure path.
			bitmap.recycle();
		}
	}
}
