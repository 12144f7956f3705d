/*
 * Shared static lists of text segments and image URLs; nothing here clears them, so their contents
 * persist until callers do.
 */
package com.valvivo.kindergaten.jxgd.square.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文混排帖子的文字段与图片地址
 */
public class TextAndImgUtil {

	public static List<String> imgUrls = new ArrayList<String>();
	public static List<String> texts = new ArrayList<String>();
}
