/*
 * Image helpers that load through Glide, plus a MediaStore query for gallery paths.
 * asyncLoadFitImageByWidth takes the raw Bitmap and sets the view height itself, so the image
 * keeps its aspect ratio at a width taken from the screen size.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valvivo.kindergaten.jxgd.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步加载图片，读取相册图片列表
 */
public class ImageUtil {

	/** 加载网络图片（type 为调用处的样式编号，加载方式相同） */
	public static void asyncLoadImage(String url, ImageView imageView, int type) {
		// type does not affect the call: every type gets the same cropped load with the default
		// image.
		GlideUtils.loadATSImage(AppContext.getInstance(), url, imageView);
	}

	/** 圆角图片，radius 单位 dp */
	public static void asyncLoadRoundImage(String url, ImageView imageView, int radius) {
		GlideUtils.loadcircleImage(imageView, url, radius);
	}

	/** 按屏宽的 ratio 倍宽度等比显示图片，加载完成后隐藏 progress */
	public static void asyncLoadFitImageByWidth(String url, final ImageView imageView, final double ratio, final View progress) {
		// asBitmap with a SimpleTarget hands back the decoded bitmap instead of binding it to the
		// view, so the sizing below runs before it is shown.
		Glide.with(AppContext.getInstance()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				// Depends on ScreenSizeHolder.screenWidth being set; when it is 0, the height is
				// left unchanged.
				int width = (int) (ScreenSizeHolder.screenWidth * ratio);
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				if (params != null && bitmap.getWidth() > 0 && width > 0) {
					// Height follows the bitmap's aspect ratio in integer math. Screen 1080 with
					// ratio 0.5 gives width 540, and an 800x600 bitmap gets 540*600/800 = 405.
					params.height = width * bitmap.getHeight() / bitmap.getWidth();
					imageView.setLayoutParams(params);
				}
				imageView.setImageBitmap(bitmap);
				// The progress view is hidden only when a bitmap arrives.
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 相册中的全部图片路径，新的在前 */
	public static List<String> getImgPathList() {
		List<String> list = new ArrayList<String>();
		// Runs on the calling thread. DATE_MODIFIED DESC puts the most recently changed files
		// first.
		Cursor cursor = AppContext.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the file path, and the only column requested.
				list.add(cursor.getString(0));
			}
			// Closed after reading. A null cursor leaves the list empty.
			cursor.close();
		}
		return list;
	}
}
