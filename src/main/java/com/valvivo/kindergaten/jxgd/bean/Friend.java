/*
 * Database row in the friend table with uid, name, avatar and hxid; only name is exposed through a
 * getter.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 好友（环信 id 的最后一位是关系）
 */
@Table(name = "friend")
public class Friend extends EntityBase {

	@Column(column = "uid")
	private int uid;
	@Column(column = "name")
	private String name;
	@Column(column = "avatar")
	private String avatar;
	@Column(column = "hxid")
	private String hxid;

	public String getName() {
		return name;
	}
}
