/*
 * Persisted row in table msgtypes for one message type of a public account. Its publicid and
 * typeid are the same pair MessageDb matches to group public-account messages into one
 * conversation. There are no setters, so values arrive only through reflection-based loading.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 幼儿园公众号下的消息类型
 */
@Table(name = "msgtypes")
public class Msgtypes extends EntityBase {

	@Column(column = "publicid")
	private int publicid;
	@Column(column = "typeid")
	private int typeid;
	@Column(column = "typename")
	private String typename;
	@Column(column = "avatar")
	private String avatar;
	@Column(column = "desc")
	private String desc;

	public int getPublicid() {
		return publicid;
	}

	public int getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDesc() {
		return desc;
	}
}
