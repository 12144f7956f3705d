package com.valvivo.kindergaten.jxgd.util;

import java.io.File;

/**
 * 文件工具：大小、删除文件与目录
 */
public class FileUtils {

	/** 文件大小（字节），不存在时为0 */
	public static long getFileSize(String path) {
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	public static boolean deleteFileByPath(String path) {
		return path != null && new File(path).delete();
	}

	public static boolean deleteFile(String path) {
		return deleteFileByPath(path);
	}

	/** 删除目录及其下所有文件 */
	public static void deleteDirectory(String path) {
		deleSDFolder(new File(path));
	}

	public static void deleSDFolder(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleSDFolder(child);
			}
		}
		file.delete();
	}
}
