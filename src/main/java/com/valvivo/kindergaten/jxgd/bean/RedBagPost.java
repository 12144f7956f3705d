/*
 * Immutable entry for a red-packet event. AppServer.createEventPost sends each field as a form
 * parameter, and null strings become empty values.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 参加红包活动的作品：活动、标题、内容、附件类型（2图片，3视频，4音频）、附件地址与时长（秒）
 */
public class RedBagPost {

	private int eventid;
	private int postid;
	private String title;
	private String content;
	private int type;
	private String fileurl;
	/**
	 * Kept as text and sent unchanged as the filelength parameter.
	 */
	private String filelength;

	public RedBagPost(int eventid, int postid, String title, String content, int type, String fileurl, String filelength) {
		this.eventid = eventid;
		this.postid = postid;
		this.title = title;
		this.content = content;
		this.type = type;
		this.fileurl = fileurl;
		this.filelength = filelength;
	}

	public int getEventid() {
		return eventid;
	}

	public int getPostid() {
		return postid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public String getFileurl() {
		return fileurl;
	}

	public String getFilelength() {
		return filelength;
	}
}
