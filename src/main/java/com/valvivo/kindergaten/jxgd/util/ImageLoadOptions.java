/*
 * Builds universal-image-loader display options that cache in memory and on disk and show the same
 * fallback drawable for empty or failed URIs. The variants differ only in bitmap colour depth.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valvivo.kindergaten.jxgd.R;

/**
 * universal-image-loader 的显示选项（没有地址或加载失败时显示默认图）（ImageLoader 由 AppContext 启动时初始化）
 */
public class ImageLoadOptions {

	private static DisplayImageOptions build(boolean rgb565) {
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. Each call builds a new
		// options object.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.common_circle_bg).showImageOnFail(R.drawable.common_circle_bg)
				.bitmapConfig(rgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888).build();
	}

	public static DisplayImageOptions getBasicOptions() {
		return build(true);
	}

	/** 首页列表的图标 */
	public static DisplayImageOptions getHomeListOptions() {
		return build(true);
	}

	/** 公众号消息里的大图 */
	public static DisplayImageOptions getMessagePublicOptions_view() {
		// Full ARGB_8888 for large images, keeping colour depth and transparency.
		return build(false);
	}
}
