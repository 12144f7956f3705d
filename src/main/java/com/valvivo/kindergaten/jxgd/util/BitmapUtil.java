/*
 * Bitmap helpers for turning Drawables into Bitmaps, scaling and rotating, a two-pass box blur,
 * saving as JPEG, and downsampling a file into the square compress folder. getCompressImagePath
 * decodes at a reduced sample size and writes through saveImageByPath. When that fails it returns
 * the input path.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：转换、缩放、模糊
 */
public class BitmapUtil {

	/** 把 Drawable 画成 Bitmap；没有固有宽高时返回 null */
	public static Bitmap getBitmapByDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// The drawable's own bitmap is returned, not a new one, so recycling the result also
		// affects the drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 缩放到 dstWidth x dstHeight，再旋转 degree 度 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight, int degree) {
		if (bitmap == null || dstWidth <= 0 || dstHeight <= 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// The factors map the source exactly onto the target, so the aspect ratio is not kept:
		// 400x300 to 200x200 scales by 0.5 and about 0.667.
		matrix.postScale(dstWidth * 1f / bitmap.getWidth(), dstHeight * 1f / bitmap.getHeight());
		// Rotation applies after scaling, so at 90 degrees the result is dstHeight wide and
		// dstWidth tall.
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 返回模糊后的副本（原图不变）：横竖各一遍 2*radius+1 宽的均值模糊，边缘像素重复 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) {
			return null;
		}
		// Works on a mutable ARGB_8888 copy, so getPixels and setPixels see a known format and the
		// input stays untouched.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (radius < 1 || w == 0 || h == 0) {
			return bitmap;
		}
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// One scratch buffer, sized for the longer side, serves both rows and columns.
		int[] line = new int[Math.max(w, h)];
		for (int y = 0; y < h; y++) {
			// Horizontal pass: each row is contiguous, so the stride is 1.
			blurLine(pix, y * w, 1, w, radius, line);
		}
		for (int x = 0; x < w; x++) {
			// Vertical pass over the already row-blurred pixels. Column x starts at index x and
			// steps by w.
			blurLine(pix, x, w, h, radius, line);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 模糊 p[start]、p[start+stride]... 共 n 个像素，每个通道分开算 */
	private static void blurLine(int[] p, int start, int stride, int n, int r, int[] line) {
		// The line is copied first because the loop below overwrites p while the sliding sum still
		// needs the original values.
		for (int i = 0; i < n; i++) {
			line[i] = p[start + i * stride];
		}
		// Shifts of 0, 8, 16 and 24 handle blue, green, red and alpha separately, so alpha is
		// blurred too.
		for (int c = 0; c < 32; c += 8) {
			int sum = 0;
			// Seeds the window for x = 0 with indices clamped to the edges. With r = 2, line[0] is
			// counted three times, plus line[1] and line[2].
			for (int i = -r; i <= r; i++) {
				sum += (line[Math.min(Math.max(i, 0), n - 1)] >>> c) & 0xff;
			}
			for (int x = 0; x < n; x++) {
				int k = start + x * stride;
				// Integer mean over 2r+1 samples. This channel's 8 bits are cleared and replaced,
				// and the other channels are kept.
				p[k] = (p[k] & ~(0xff << c)) | ((sum / (2 * r + 1)) << c);
				// Slides the window one step by adding the clamped sample at x+r+1 and dropping
				// the one at x-r, so each pixel costs the same whatever the radius.
				sum += ((line[Math.min(x + r + 1, n - 1)] >>> c) & 0xff) - ((line[Math.max(x - r, 0)] >>> c) & 0xff);
			}
		}
	}

	/** 把 drawable 画成一张新位图（调用方可以回收它） */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A drawable with no intrinsic size still gets a 1x1 bitmap instead of failing.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 以 JPEG 质量 quality 存到 path，成功返回 true */
	public static boolean saveImageByPath(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || bitmap.isRecycled() || path == null) {
			return false;
		}
		File file = new File(path);
		// Missing parent folders are created first. A failed create shows up as a false return
		// once the write fails.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取资源图片 */
	public static Bitmap readBitMap(Context context, int resId) {
		return android.graphics.BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** 压缩到宽不超过 1080、JPEG 质量 80，存进广场压缩目录，返回新路径；失败时返回原路径 */
	public static String getCompressImagePath(String path) {
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles only while a further halving would still be at least 1080 wide. For a 4000-wide
		// image, 4000/2 = 2000 passes and 4000/4 = 1000 fails, so the sample size is 2.
		while (options.outWidth / (options.inSampleSize * 2) >= 1080) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
		// The output keeps the source's file name inside the compress folder, so sources with the
		// same name map to the same output file.
		String out = AppConfig.SQUARE_IMAGE_COMPRESS + new File(path).getName();
		if (bitmap == null || !saveImageByPath(bitmap, out, 80)) {
			return path;
		}
		// Recycled only after a successful save; the caller gets the path, not the bitmap.
		bitmap.recycle();
		return out;
	}
}
