/*
 * Database row for one conversation on the message list, stored by xUtils in table messagerecent.
 * MessageDb finds a row by action, its key columns and toId, overwrites the content fields with
 * the newest message and adds to newcount.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 首页会话列表的一行：聊天、公众号消息或系统消息，按 date 排序
 */
@Table(name = "messagerecent")
public class MessageRecent extends EntityBase implements Serializable {

	/**
	 * Conversation kind as MessageDb writes it: 0 for friend chat, 1 for public-account messages,
	 * and otherwise the system message's own action.
	 */
	@Column(column = "action")
	private int action;
	@Column(column = "title")
	private String title;
	@Column(column = "name")
	private String name;
	/**
	 * For action 1 this holds the public account id; for friend chats and system messages it holds
	 * the sender id.
	 */
	@Column(column = "fromId")
	private int fromId;
	/**
	 * Uid of the account that owns the row. Every MessageDb lookup filters on it, so accounts
	 * sharing the database each see only their own rows.
	 */
	@Column(column = "toId")
	private int toId;
	/**
	 * Message type within a public account; it is only set and matched for action 1.
	 */
	@Column(column = "typeid")
	private int typeid;
	@Column(column = "hxfrom")
	private String hxfrom;
	@Column(column = "hxto")
	private String hxto;
	@Column(column = "avatar")
	private String avatar;
	@Column(column = "url")
	private String url;
	/**
	 * Unread count. MessageDb only ever adds to it, including for older messages that don't
	 * replace the row's content.
	 */
	@Column(column = "newcount")
	private int newcount;
	/**
	 * Time of the newest message. An incoming message replaces the content only if its date is not
	 * smaller than this value.
	 */
	@Column(column = "date")
	private long date;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getToId() {
		return toId;
	}

	public void setToId(int toId) {
		this.toId = toId;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getHxfrom() {
		return hxfrom;
	}

	public void setHxfrom(String hxfrom) {
		this.hxfrom = hxfrom;
	}

	public String getHxto() {
		return hxto;
	}

	public void setHxto(String hxto) {
		this.hxto = hxto;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getNewcount() {
		return newcount;
	}

	public void setNewcount(int newcount) {
		this.newcount = newcount;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
