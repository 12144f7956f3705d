/*
 * Holds one friend chat message: pmid, fromId, the hxfrom and hxto ids, sender nickname and
 * avatar, content and a long date. Only getters are declared, so nothing in this class sets the
 * fields.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 好友聊天的新消息
 */
public class Chat {

	private int pmid;
	private int fromId;
	private String hxfrom;
	private String hxto;
	private String nickname;
	private String avatar;
	private String content;
	private long date;

	public int getPmid() {
		return pmid;
	}

	public int getFromId() {
		return fromId;
	}

	public String getHxfrom() {
		return hxfrom;
	}

	public String getHxto() {
		return hxto;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}
}
