package com.valvivo.kindergaten.jxgd.util;

import android.os.Environment;

/**
 * 应用的目录配置
 */
public class AppConfig {

	/** 应用在存储卡上的根目录 */
	public static final String DIR_ROOT = Environment.getExternalStorageDirectory().getPath() + "/jxgd";
	/** 成长资源（h5 资源包）目录 */
	public static final String DIR_ROOT_CZPG = DIR_ROOT + "/czpg";
	/** 上传前压缩的图片 */
	public static final String UPLOAD_PATH = DIR_ROOT + "/upload/";
	/** 主菜单图标 */
	public static final String MAIN_MENU_IMG = DIR_ROOT + "/mainmenu/";
	/** 广场的图片 */
	public static final String SQUARE_IMAGE = DIR_ROOT + "/square/";
	/** 广场发帖前压缩的图片 */
	public static final String SQUARE_IMAGE_COMPRESS = DIR_ROOT + "/square/compress/";
}
