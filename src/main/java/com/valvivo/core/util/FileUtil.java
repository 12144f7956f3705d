/*
 * Recursive folder helpers on java.io.File. copyFolder mirrors a directory tree into another path,
 * creating folders as it goes. deleSDFolder removes a file or a whole tree, deepest entries first.
 */
package com.valvivo.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件夹的复制与删除
 */
public class FileUtil {

	/** 把 src 文件夹的内容复制进 dst（已有的同名文件被覆盖） */
	public static void copyFolder(String src, String dst) throws IOException {
		File from = new File(src);
		File to = new File(dst);
		// Runs before the source is checked, so dst is created even when the IOException for a bad
		// src follows.
		to.mkdirs();
		File[] children = from.listFiles();
		// listFiles gives null when src is not a readable directory.
		if (children == null) {
			throw new IOException("not a folder: " + src);
		}
		for (File child : children) {
			File target = new File(to, child.getName());
			if (child.isDirectory()) {
				copyFolder(child.getPath(), target.getPath());
			} else {
				// try-with-resources closes both streams even if the copy fails partway.
				try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				}
			}
		}
	}

	/** 删除文件或整个文件夹 */
	public static void deleSDFolder(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete removes only empty directories. For a plain file
		// listFiles is null and the loop is skipped.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleSDFolder(child);
			}
		}
		// The boolean result of delete is not checked.
		file.delete();
	}
}
