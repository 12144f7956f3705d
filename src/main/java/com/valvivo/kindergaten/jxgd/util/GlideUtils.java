/*
 * Wraps common Glide load calls so screens share the same default image for loading and failure.
 * The rounded variant loads through the application context.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.widget.GlideRoundTransform;

/**
 * Glide 加载图片的公共写法
 */
public class GlideUtils {

	/** 加载网络图片，加载中和失败时显示默认图 */
	public static void loadATSImage(Context context, String url, ImageView imageView) {
		// centerCrop fills the view and trims the overflow; the default image shows while loading
		// and on failure.
		Glide.with(context).load(url)
				.placeholder(R.drawable.common_background_image_default)
				.error(R.drawable.common_background_image_default)
				.centerCrop()
				.into(imageView);
	}

	/** 加载图片（本地路径或网址），不裁剪 */
	public static void loadGeneralImage(Context context, String path, ImageView imageView) {
		// No crop is set, so the image is shown uncropped; the default image still covers loading
		// and failure.
		Glide.with(context).load(path)
				.placeholder(R.drawable.common_background_image_default)
				.error(R.drawable.common_background_image_default)
				.into(imageView);
	}

	/** 读取资源图片 */
	public static Bitmap readBitMap(int resId) {
		return BitmapFactory.decodeResource(AppContext.getInstance().getResources(), resId);
	}

	/** 圆角图片，radius 单位 dp */
	public static void loadcircleImage(ImageView imageView, String url, int radius) {
		// Using the application context ties the request to the app, not to an activity's
		// lifecycle. No placeholder or error image is set.
		Glide.with(AppContext.getInstance()).load(url).transform(new GlideRoundTransform(AppContext.getInstance(), radius)).into(imageView);
	}
}
