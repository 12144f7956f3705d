/*
 * Extends PhotoBase with two public fields set directly, with no accessors.
 */
package com.valvivo.kindergaten.jxgd.bean;

public class Dir extends PhotoBase {

	public String name;   // 目录名
	public int length;    // 目录下图片个数

}
