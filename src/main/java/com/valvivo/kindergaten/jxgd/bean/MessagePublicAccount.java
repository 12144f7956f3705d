/*
 * Database row in messagepublicaccount for one public account message. It holds ids for the
 * message, account, type and recipient, an action code, display name, avatar, title, link and a
 * long timestamp. Only name, avatar and toId have setters, so those are the only fields that can
 * be changed on a loaded object.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 公众号消息（action 为 1）
 */
@Table(name = "messagepublicaccount")
public class MessagePublicAccount extends EntityBase {

	@Column(column = "pmid")
	private int pmid;
	@Column(column = "publicid")
	private int publicid;
	@Column(column = "typeid")
	private int typeid;
	@Column(column = "action")
	private int action;
	@Column(column = "name")
	private String name;
	@Column(column = "avatar")
	private String avatar;
	@Column(column = "title")
	private String title;
	@Column(column = "url")
	private String url;
	@Column(column = "toId")
	private int toId;
	/**
	 * Stored as a long, the same type as the date field in Chat.
	 */
	@Column(column = "date")
	private long date;

	public int getPmid() {
		return pmid;
	}

	public int getPublicid() {
		return publicid;
	}

	public int getTypeid() {
		return typeid;
	}

	public int getAction() {
		return action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getToId() {
		return toId;
	}

	public void setToId(int toId) {
		this.toId = toId;
	}

	public long getDate() {
		return date;
	}
}
