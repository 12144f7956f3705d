/*
 * Read-only holder for a square theme; with no setters or constructor arguments, its fields stay 0
 * or null unless filled by reflection.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

/**
 * 广场主题：标题与两张主题图
 */
public class Theme {

	private int themeid;
	private String title;
	private String url1;
	private String url2;

	public int getThemeid() {
		return themeid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl1() {
		return url1;
	}

	public String getUrl2() {
		return url2;
	}
}
