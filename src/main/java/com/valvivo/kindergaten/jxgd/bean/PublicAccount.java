/*
 * Public account record stored in table publicaccount and also kept in the Contacts list that
 * AppServer.getPublics refreshes. After construction, only subscription and isfirstlook can be
 * changed.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 公众号；subscription 1 已订阅、0 未订阅、-1 特殊号，fixed 为 1 时不能取消订阅
 */
@Table(name = "publicaccount")
public class PublicAccount extends EntityBase {

	@Column(column = "publicid")
	private int publicid;
	@Column(column = "pmtype")
	private int pmtype;
	@Column(column = "desc")
	private String desc;
	@Column(column = "nickname")
	private String nickname;
	@Column(column = "avatar")
	private String avatar;
	@Column(column = "subscription")
	private int subscription;
	@Column(column = "isfirstlook")
	private int isfirstlook;
	@Column(column = "fixed")
	private int fixed;

	/**
	 * No-argument constructor for loaders that create instances by reflection.
	 */
	public PublicAccount() {
	}

	/**
	 * Leaves isfirstlook and fixed at 0, so an account built this way is not fixed and can be
	 * unsubscribed.
	 */
	public PublicAccount(int publicid, int pmtype, String desc, String nickname, String avatar, int subscription) {
		this.publicid = publicid;
		this.pmtype = pmtype;
		this.desc = desc;
		this.nickname = nickname;
		this.avatar = avatar;
		this.subscription = subscription;
	}

	public int getPublicid() {
		return publicid;
	}

	public int getPmtype() {
		return pmtype;
	}

	public String getDesc() {
		return desc;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getSubscription() {
		return subscription;
	}

	/**
	 * Local value only. The server-side change goes through AppServer.bookPublicAccount, which
	 * takes book 1 or 0.
	 */
	public void setSubscription(int subscription) {
		this.subscription = subscription;
	}

	public int getIsfirstlook() {
		return isfirstlook;
	}

	public void setIsfirstlook(int isfirstlook) {
		this.isfirstlook = isfirstlook;
	}

	public int getFixed() {
		return fixed;
	}
}
