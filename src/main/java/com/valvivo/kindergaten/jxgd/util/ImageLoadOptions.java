package com.valvivo.kindergaten.jxgd.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;

/**
 * universal-image-loader 的显示选项（没有地址或加载失败时显示默认图）；第一次取选项时按默认配置初始化 ImageLoader
 */
public class ImageLoadOptions {

	private static DisplayImageOptions build(boolean rgb565) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(AppContext.getInstance()));
		}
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
		return build(false);
	}
}
