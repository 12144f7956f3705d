/*
 * Immutable pair of a tag id and its title, fixed by the constructor; being Serializable, it can
 * be passed in intents.
 */
package com.valvivo.kindergaten.jxgd.bean;

import java.io.Serializable;

/**
 * 绘本的兴趣标签
 */
public class BookTag implements Serializable {

	private int tagid;
	private String title;

	public BookTag(int tagid, String title) {
		this.tagid = tagid;
		this.title = title;
	}

	public int getTagid() {
		return tagid;
	}

	public String getTitle() {
		return title;
	}
}
