/*
 * Mutable holder for one local video, filled field by field by VideoUtil.getVideoList from
 * MediaStore columns and shown by VideoSelectAdapter.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

/**
 * 本地视频：路径、大小(字节)、时长(毫秒)、宽高、类型
 */
public class Video {

	private String path;
	private long size;
	/**
	 * An int of milliseconds holds up to about 24 days, well above the five-minute limit used when
	 * listing.
	 */
	private int duration;
	private int width;
	private int height;
	private String type;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
