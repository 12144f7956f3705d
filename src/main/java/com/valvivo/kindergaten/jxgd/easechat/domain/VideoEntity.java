package com.valvivo.kindergaten.jxgd.easechat.domain;

// video entity
public class VideoEntity {
	/**
	 * ID
	 */
	public int ID;
	/**
	 * title
	 */
	public String title;
	/**
	 * file Path
	 */
	public String filePath;
	/**
	 * size
	 */
	public int size;
	/**
	 * Duration
	 */
	public int duration;
}
