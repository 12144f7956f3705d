/*
 * Holds app-wide mutable state shared across modules: the photos checked while editing a class
 * album, flags for which upload is in progress, and the fixed ids of the guide accounts.
 */
package com.valvivo.kindergaten.jxgd.util;

import com.valvivo.kindergaten.jxgd.bean.WebPhoto;

import java.util.ArrayList;

/**
 * 全局常量与各模块共享的状态
 */
public class AppConstants {

	/** 班级相册编辑时选中的照片 */
	public static ArrayList<WebPhoto> photocheckList = new ArrayList<WebPhoto>();
	/** 正在上传：班级相册、班级圈、亲子生活 */
	public static boolean IS_WEB_LOAD = false;
	public static boolean IS_CLASSCIRCLE_LOAD = false;
	public static boolean IS_PARENT_LIFEWORK_LOAD = false;

	/** 引导用的公众号：通讯录里点它们总是直接打开消息列表 */
	public static final Integer[] TIMEREE_GUIDE_IDS = { 1, 2 };
}
